package com.tallabex.ehealth.commonutils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}

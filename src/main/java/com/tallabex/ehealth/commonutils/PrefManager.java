package com.tallabex.ehealth.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "ehealth-welcome";
    private static final String IS_FIRST_TIME_LAUNCH_MEM = "IsFirstTimeLaunchMem";
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunchMem(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH_MEM, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunchMem() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH_MEM, true);
    }
}

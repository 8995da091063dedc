/*
 * Stand-in for the sign-in service, which this code doesn't hold: writes the signed-in session where the
 * app reads it (default SharedPreferences: __USERIDServer__, PRIVACY = token, username, COMPATITION = language).
 */
package com.tallabex.ehealth.stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn {

    /** Signs in as the backend's user of that username, if the password is right; returns whether it was. */
    public static boolean signIn(Context context, Backend backend, String username, String password) throws JSONException {
        JSONObject user = backend.find("users", "username", username);
        if (user == null || !user.getString("password").equals(password)) {
            return false;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("__USERIDServer__", user.getString("userid"))
                .putString("PRIVACY", user.getString("token"))
                .putString("username", username)
                .putString("COMPATITION", user.getString("lang"))
                .commit();
        return true;
    }
}

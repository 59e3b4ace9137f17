/*
 * Keeps one account-list JSON string in an app-private SharedPreferences file. Reading returns
 * null when nothing has been saved, and saving overwrites the previous value.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalAccountListStorage {

    private static final String PREF_NAME = "AccountListSharedPreference";
    private static final String PREF_KEY = "accountListJSON";

    public static String getLocalAccountList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);

        if (prefs.contains(PREF_KEY)) {
            return prefs.getString(PREF_KEY, null);
        } else {
            return null;
        }
    }

    public static void saveLocalAccountList(Context context, String json) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // it does not report write errors to the caller.
        editor.apply();
    }
}

/*
 * Stores four notification switches (enabled, sound, light, vibrate) as booleans in a private
 * SharedPreferences file. Each setter writes one key straight to storage without building an
 * instance. settings(context) reads all four into a fresh snapshot, so a snapshot does not reflect
 * later setter calls. Any key never written reads as true.
 */
package com.evdevio.unitygcmplugin;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationSettings {

    private static final String PREF_NAME = "GCMPluginSharedPreference";
    private static final String PREF_ENABLED_KEY = "enabled";
    private static final String PREF_SOUND_KEY = "sound";
    private static final String PREF_LIGHT_KEY = "light";
    private static final String PREF_VIBRATE_KEY = "vibrate";

    /**
     * These initializers are overwritten by getStoredSettings, whose own defaults of true decide
     * the value for missing keys.
     */
    private boolean enabled = true;
    private boolean sound = true;
    private boolean light = true;
    private boolean vibrate = true;

    /**
     * Private, so instances come only from settings(context).
     */
    private NotificationSettings() {
    }

    public static NotificationSettings settings(Context context) {
        return getStoredSettings(context);
    }

    public static void setEnabled(Context context, boolean enabled) {
        storeSetting(context, PREF_ENABLED_KEY, enabled);
    }

    public static void setSount(Context context, boolean enabled) {
        storeSetting(context, PREF_SOUND_KEY, enabled);
    }

    public static void setLight(Context context, boolean enabled) {
        storeSetting(context, PREF_LIGHT_KEY, enabled);
    }

    public static void setVibrate(Context context, boolean enabled) {
        storeSetting(context, PREF_VIBRATE_KEY, enabled);
    }

    /**
     * apply writes in the background, but a snapshot taken right afterwards still sees the new
     * value because the in-memory preferences update at once.
     */
    private static void storeSetting(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Example: after only setVibrate(context, false) has been called, this yields enabled, light
     * and sound true and vibrate false.
     */
    private static NotificationSettings getStoredSettings(Context context) {
        NotificationSettings settings = new NotificationSettings();
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        settings.enabled = prefs.getBoolean(PREF_ENABLED_KEY, true);
        settings.light = prefs.getBoolean(PREF_LIGHT_KEY, true);
        settings.sound = prefs.getBoolean(PREF_SOUND_KEY, true);
        settings.vibrate = prefs.getBoolean(PREF_VIBRATE_KEY, true);
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public  boolean isSound() {
        return sound;
    }

    public boolean isLight() {
        return light;
    }

    public boolean isVibrate() {
        return vibrate;
    }
}

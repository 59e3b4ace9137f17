/*
 * GCM broadcast receiver that sends incoming GCM intents to the intent service named by
 * SERVICE_NAME instead of the library's default service class.
 */
package com.evdevio.unitygcmplugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class UnityGCMBroadcastReceiver extends GCMBroadcastReceiver {

    private static final String TAG = UnityGCMBroadcastReceiver.class.getSimpleName();
    /**
     * Fully qualified class name given as a string, so it must match the service class's actual
     * package and name.
     */
    private static final String SERVICE_NAME = "com.evdevio.unitygcmplugin.UnityGCMIntentService";

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        Log.v(TAG, "getGCMIntentServcieClassName");
        return SERVICE_NAME;
    }
}

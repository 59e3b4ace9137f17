/*
 * Turns each GCM message the service is started with into a notification, but only when the stored
 * settings enable notifications and LifecycleHandler reports no activity in the foreground.
 * onStartCommand makes that choice and showNotification builds the notification. It takes its
 * sound, light and vibrate defaults from the settings and its icon and title from the app's own
 * info. The service asks to stop after every start, whether or not it posted anything.
 */
package com.evdevio.unitygcmplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by UnityGCMBroadcastReceiver for each GCM message. It posts the message's "message" extra
 * as a notification when the settings enable notifications and no activity of the app is in the
 * foreground, then stops.
 */
public class UnityGCMIntentService extends Service {

    private static final String TAG = UnityGCMIntentService.class.getSimpleName();
    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private static final String MESSAGE_KEY = "message";
    /**
     * Every notification uses this one id, so a new message replaces the previous notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action posts nothing but still reaches stopSelf below.
        if (intent != null && RECEIVE_ACTION.equals(intent.getAction())) {
            NotificationSettings settings = NotificationSettings.settings(this);
            if (settings.isEnabled() && !LifecycleHandler.isApplicationInForeground()) {
                showNotification(intent.getStringExtra(MESSAGE_KEY), settings);
            }
        }
        // stopSelf with this startId stops only if no later start is pending. START_NOT_STICKY
        // means a killed service is not restarted for this work.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(String message, NotificationSettings settings) {
        Log.v(TAG, "showNotification " + message);
        // The flags add up bit by bit. For example, with sound off and light and vibrate on, the
        // result is DEFAULT_LIGHTS | DEFAULT_VIBRATE, as the tests expect.
        int defaults = 0;
        if (settings.isSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (settings.isLight()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        if (settings.isVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        ApplicationInfo info = getApplicationInfo();
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(info.icon)
                .setContentTitle(getPackageManager().getApplicationLabel(info))
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

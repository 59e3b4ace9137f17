/*
 * Pushes GCM messages through the receiver and the service, then checks which notification, if
 * any, is posted under each setting and foreground state.
 */
package com.evdevio.unitygcmplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityGCMIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification push(String message) {
        return push(app, message);
    }

    /** Delivers a GCM message as Android does and runs the service that the receiver started. */
    public static Notification push(Application app, String message) {
        // The message carries the RECEIVE action and the app's package name as its category, the
        // form in which GCM messages arrive.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("message", message);
        app.sendBroadcast(intent);
        // Idling runs the receiver, which starts the service. Robolectric only records that start,
        // so the service is then built and run by hand with flags 0 and startId 1.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UnityGCMIntentService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Null means the service posted nothing.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void messageBecomesNotification() {
        Notification notification = push("Your turn");

        assertEquals("Your turn", notification.extras.getString(Notification.EXTRA_TEXT));
        // With the default settings, all three default flags are set.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE,
                notification.defaults);
    }

    @Test
    public void disabledNotificationsPostNothing() {
        NotificationSettings.setEnabled(app, false);

        assertNull(push("Your turn"));
    }

    @Test
    public void foregroundAppPostsNothing() {
        // A resumed activity makes the app count as foreground, so the service skips the
        // notification.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        try {
            assertNull(push("Your turn"));
        } finally {
            // Pausing in finally restores the static counts even when the assertion fails, so
            // later tests see a background app.
            activity.pause();
        }
    }

    @Test
    public void settingsLeaveOutTheSound() {
        NotificationSettings.setSount(app, false);

        // Only the sound bit drops out of the defaults.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, push("Your turn").defaults);
    }
}

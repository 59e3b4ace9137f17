/*
 * Drives the three plug-ins the way a Unity game would and prints each result. In order, it covers
 * two permission requests answered through the system dialog, an account list saved and read back
 * from a worker thread, the notification settings, and a pushed GCM message. The steps share one
 * application and the player activity set on UnityPlayer.currentActivity. Their order matters
 * because LifecycleHandler's static counts carry over from the permission step into the push.
 */
package com.evdevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdevio.client.unityaccountstoreplugin.AndroidAccountStore;
import com.evdevio.client.unityaccountstoreplugin.AndroidAccountStoreTest;
import com.evdevio.unitygcmplugin.NotificationSettings;
import com.evdevio.unitygcmplugin.UnityGCMIntentServiceTest;
import com.evdevio.unityruntimepermissionsplugin.PermissionGranter;
import com.evdevio.unityruntimepermissionsplugin.PermissionGranterTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the part of Unity and of the system around the three plug-ins, and prints what
 * comes back. Run it with mvn -q test -Dtest=Example; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // setup runs create, start and resume, so from here the app counts as being in the
        // foreground.
        ActivityController<Activity> player = Robolectric.buildActivity(Activity.class).setup();
        // PermissionGranter reaches the activity through this static field.
        UnityPlayer.currentActivity = player.get();

        System.out.println("== Runtime permissions");
        requestAndAnswer("CAMERA", "android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
        requestAndAnswer("RECORD_AUDIO", "android.permission.RECORD_AUDIO", PackageManager.PERMISSION_DENIED);
        // UnitySendMessage writes each message under the Unity log tag, so the callbacks that the
        // two answers triggered are read back here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity receives: " + item.msg);
        }
        // Pausing the player makes paused equal resumed, so LifecycleHandler reports background.
        // Without it the service posts nothing, push returns null and the final print throws.
        player.pause();

        System.out.println("== Account store");
        final AndroidAccountStore store = new AndroidAccountStore(app);
        // The store is called off the main thread while the main looper keeps running. The
        // returned number is the count of failed saves.
        int failed = AndroidAccountStoreTest.fromUnityThread(
                () -> store.saveAccountList("{\"accounts\":[{\"name\":\"ann\"},{\"name\":\"bob\"}]}"));
        System.out.println("saveAccountList failures: " + failed);
        System.out.println("getAccountList: " + AndroidAccountStoreTest.fromUnityThread(store::getAccountList));

        System.out.println("== Notification settings");
        // Sound is turned off before the settings are read and before the push, so both prints
        // show sound=false while lights and vibrate stay on.
        NotificationSettings.setSount(app, false);
        NotificationSettings settings = NotificationSettings.settings(app);
        System.out.println("enabled=" + settings.isEnabled() + " sound=" + settings.isSound()
                + " light=" + settings.isLight() + " vibrate=" + settings.isVibrate());

        System.out.println("== Push message");
        Notification notification = UnityGCMIntentServiceTest.push(app, "Your friend answered, your turn!");
        System.out.println("notification: title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " sound=" + ((notification.defaults & Notification.DEFAULT_SOUND) != 0)
                + " lights=" + ((notification.defaults & Notification.DEFAULT_LIGHTS) != 0)
                + " vibrate=" + ((notification.defaults & Notification.DEFAULT_VIBRATE) != 0));
    }

    /** Unity asks for a permission, then the user answers the system dialog. */
    private void requestAndAnswer(String name, String permission, int answer) {
        PermissionGranter.requestPermission(name, "PermissionManager", "OnApproved", "OnDeclined", "OnShowExplanation", "OnError", false);
        // Running the main looper lets the request's queued work open the system dialog that
        // answer then looks for.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionGranterTest.answer(UnityPlayer.currentActivity, permission, answer);
    }
}

/*
 * Calls PermissionGranter.requestPermission against a Robolectric activity and checks which
 * callback reaches Unity. The cases are approval or decline from the system dialog, explanation or
 * approval without a dialog, an error for an unknown name, and a dialog answer that still arrives
 * after the activity is recreated. request runs the main looper so the plug-in's fragment can act.
 * answer returns a result for the dialog the request opened. sentToUnity reads back the calls that
 * UnityPlayer logged under the Unity tag.
 */
package com.evdevio.unityruntimepermissionsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {

    private static final String CAMERA = "android.permission.CAMERA";

    private Activity activity;

    @Before
    public void setUp() {
        // The activity is created and started but never resumed, so it leaves LifecycleHandler's
        // counts as they were.
        activity = Robolectric.buildActivity(Activity.class).create().start().get();
        // The plug-in finds its activity through this field.
        UnityPlayer.currentActivity = activity;
    }

    private void request(String name, boolean enableExplanationCheck) {
        PermissionGranter.requestPermission(name, "Player", "onApproved", "onDeclined", "onExplain", "onError", enableExplanationCheck);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int grantResult) {
        answer(activity, CAMERA, grantResult);
    }

    /** Answers the system dialog that the request opened. */
    public static void answer(Activity activity, String permission, int grantResult) {
        ShadowActivity shadow = shadowOf(activity);
        Intent dialog = shadow.getNextStartedActivity();
        // Fails when the next started activity is not the permission request dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult});
        // The names and results arrays go back as the dialog's RESULT_OK data, the form in which
        // the platform reports a permission request's outcome.
        shadow.receiveResult(dialog, Activity.RESULT_OK, result);
    }

    private static List<String> sentToUnity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> sent(String... messages) {
        List<String> list = new ArrayList<String>();
        for (String message : messages) {
            // Builds the text that UnitySendMessage logs. For example, sent("onApproved(x)") gives
            // "UnitySendMessage Player.onApproved(x)".
            list.add("UnitySendMessage Player." + message);
        }
        return list;
    }

    @Test
    public void systemDialogAnswerReachesUnity() {
        request("CAMERA", false);
        answer(PackageManager.PERMISSION_GRANTED);

        assertEquals(sent("onApproved(" + CAMERA + ")"), sentToUnity());
    }

    @Test
    public void dialogAnswerReachesUnityAfterActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        request("CAMERA", false);
        // recreate destroys the activity and builds a new one from saved state, so the answer has
        // to reach a restored fragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        answer(controller.get(), CAMERA, PackageManager.PERMISSION_GRANTED);

        assertEquals(sent("onApproved(" + CAMERA + ")"), sentToUnity());
        // No second dialog may be queued after the activity is recreated.
        assertNull("the restored fragment asks again", shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void refusedDialogIsDeclinedAndOtherRequestCodesAreIgnored() {
        request("CAMERA", true);
        PermissionGranter fragment = (PermissionGranter) activity.getFragmentManager()
                .findFragmentByTag(PermissionGranter.class.getCanonicalName());
        // This grant uses a request code one above Math.abs of the permission's hash code, and it
        // must not reach Unity. Only the denial that follows does.
        fragment.onRequestPermissionsResult(Math.abs(CAMERA.hashCode()) + 1, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        answer(PackageManager.PERMISSION_DENIED);

        assertEquals(sent("onDeclined(" + CAMERA + ")"), sentToUnity());
    }

    @Test
    public void grantedOrExplainedRequestsOpenNoDialog() {
        // With the rationale flag set and the check enabled, the first request goes to onExplain.
        // After the grant, the second request goes straight to onApproved.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        request("CAMERA", true);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        request("CAMERA", false);

        assertEquals(sent("onExplain(" + CAMERA + ")", "onApproved(" + CAMERA + ")"), sentToUnity());
        // Neither of the two requests opened a dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownNameGoesToErrorWithoutFragment() {
        request("TELEPATHY", false);

        // The unknown name is reported through onError, and no fragment is added.
        assertEquals(sent("onError(Error. Unknown permissionEnum TELEPATHY)"), sentToUnity());
        assertNull(activity.getFragmentManager().findFragmentByTag(PermissionGranter.class.getCanonicalName()));
    }
}

/*
 * Bridges Unity scripts to Android runtime permission requests. A static entry point turns a short
 * permission name into its full Android permission string, then, on the UI thread, adds a fragment
 * with no view that checks for, asks for, or explains the permission. Each outcome is sent back
 * through UnitySendMessage to a named method on a named GameObject, with the permission string as
 * the message. The fragment keeps the request in fields, saves them across recreation, and removes
 * itself once it has reported a result.
 */
package com.evdevio.unityruntimepermissionsplugin;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionGranter extends Fragment {

    static final String TAG = PermissionGranter.class.getSimpleName();

    /**
     * Keys are the short names passed from Unity and values are full permission strings; any name
     * not listed here is rejected by getPermissionStringFromName.
     */
    private static Map<String, String> permissionMapper = new HashMap<String, String>();

    static {
        permissionMapper.put("READ_CALENDAR", "android.permission.READ_CALENDAR");
        permissionMapper.put("WRITE_CALENDAR", "android.permission.WRITE_CALENDAR");
        permissionMapper.put("CAMERA", "android.permission.CAMERA");
        permissionMapper.put("READ_CONTACTS", "android.permission.READ_CONTACTS");
        permissionMapper.put("WRITE_CONTACTS", "android.permission.WRITE_CONTACTS");
        permissionMapper.put("GET_ACCOUNTS", "android.permission.GET_ACCOUNTS");
        permissionMapper.put("ACCESS_FINE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        permissionMapper.put("ACCESS_COARSE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        permissionMapper.put("RECORD_AUDIO", "android.permission.RECORD_AUDIO");
        permissionMapper.put("READ_PHONE_STATE", "android.permission.READ_PHONE_STATE");
        permissionMapper.put("CALL_PHONE", "android.permission.CALL_PHONE");
        permissionMapper.put("READ_CALL_LOG", "android.permission.READ_CALL_LOG");
        permissionMapper.put("WRITE_CALL_LOG", "android.permission.WRITE_CALL_LOG");
        // This value is the one entry outside the android.permission prefix, so values cannot be
        // built by prefixing the key.
        permissionMapper.put("ADD_VOICEMAIL", "com.android.voicemail.permission.ADD_VOICEMAIL");
        permissionMapper.put("USE_SIP", "android.permission.USE_SIP");
        permissionMapper.put("PROCESS_OUTGOING_CALLS", "android.permission.PROCESS_OUTGOING_CALLS");
        permissionMapper.put("BODY_SENSORS", "android.permission.BODY_SENSORS");
        permissionMapper.put("SEND_SMS", "android.permission.SEND_SMS");
        permissionMapper.put("RECEIVE_SMS", "android.permission.RECEIVE_SMS");
        permissionMapper.put("READ_SMS", "android.permission.READ_SMS");
        permissionMapper.put("RECEIVE_WAP_PUSH", "android.permission.RECEIVE_WAP_PUSH");
        permissionMapper.put("RECEIVE_MMS", "android.permission.RECEIVE_MMS");
        permissionMapper.put("READ_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        permissionMapper.put("WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * The lookup is exact and case-sensitive: "CAMERA" yields "android.permission.CAMERA", while
     * "camera" or an unlisted name is logged and then thrown as a RuntimeException, which
     * requestPermission turns into its error callback.
     */
    public static String getPermissionStringFromName(String permissionName) throws RuntimeException {
        String permission = permissionMapper.get(permissionName);
        if (permission == null) {
            Log.e(TAG, "[getPermissionStringFromName] Error. Unknown permissionName " + permissionName);
            throw new RuntimeException(String.format("Error. Unknown permissionEnum %s", permissionName));
        }

        return permission;
    }

    /**
     * These fields describe one request: the target GameObject, the method names to call on it for
     * each outcome, and the permission string; they are set by the six-argument constructor or
     * restored in onCreate.
     */
    private String gameObject;
    private String callbackApproved;
    private String callbackDeclined;
    private String callbackShowExplanation;
    private String permission;
    private boolean enableExplanationCheck;

    /** Used by the fragment manager when it restores the fragment; onCreate reads the request back. */
    public PermissionGranter() {
    }

    /**
     * Only requestPermission uses this constructor; when the fragment manager recreates the
     * fragment it uses the empty one, so these values survive only through the saved bundle.
     */
    public PermissionGranter(String permission, String gameObject, String callbackApproved, String callbackDeclined, String callbackShowExplanation, boolean enableExplanationCheck) {
        this.gameObject = gameObject;
        this.permission = permission;
        this.callbackApproved = callbackApproved;
        this.callbackDeclined = callbackDeclined;
        this.callbackShowExplanation = callbackShowExplanation;
        this.enableExplanationCheck = enableExplanationCheck;
    }

    /**
     * callbackError covers only failures before the fragment is scheduled, such as an unknown
     * name; the lookup runs on the caller's thread so the exception is caught here, while anything
     * thrown later inside run() happens on the UI thread, outside this try.
     */
    public static void requestPermission(String permissionName, final String gameObject, final String callbackApproved, final String callbackDeclined, final String callbackShowExplanation, String callbackError, final boolean enableExplanationCheck) {
        try {
            Log.d(TAG, "[requestPermission] GameObject: " + gameObject + " callbackApproved: " + callbackApproved + " callbackDeclined: " + callbackDeclined + " callbackShowExplanation: " + callbackShowExplanation + " Permissions: " + permissionName);

            final String permission = getPermissionStringFromName(permissionName);

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    PermissionGranter fragment = new PermissionGranter(permission, gameObject, callbackApproved, callbackDeclined, callbackShowExplanation, enableExplanationCheck);
                    // The fragment is added without a container, so it has no visible layout;
                    // every instance uses the same tag, and commit() only schedules the
                    // transaction, so the check starts later in onCreateView.
                    UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(fragment, PermissionGranter.class.getCanonicalName()).commit();
                }
            });
        }
        catch (Exception e) {
            UnityPlayer.UnitySendMessage(gameObject, callbackError, e.getMessage());
        }
    }

    /**
     * The outcome is carried by which callback name the caller passes; the message itself is
     * always the permission string.
     */
    static void onComplete(String permission, String gameObject, String callbackMethod) {
        Log.d(TAG, "[onComplete] GameObject: " + gameObject + " callbackMethod: " + callbackMethod + " Permissions: " + permission);
        UnityPlayer.UnitySendMessage(gameObject, callbackMethod, permission);
    }

    /**
     * The code comes from the permission string alone, so a recreated fragment computes the same
     * value once onCreate restores the permission, and it can match the result to its own request.
     */
    private int getRequestCode() {
        return Math.abs(permission.hashCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only when the fragment is recreated; the keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            gameObject = savedInstanceState.getString("gameObject");
            permission = savedInstanceState.getString("permission");
            callbackApproved = savedInstanceState.getString("callbackApproved");
            callbackDeclined = savedInstanceState.getString("callbackDeclined");
            callbackShowExplanation = savedInstanceState.getString("callbackShowExplanation");
            enableExplanationCheck = savedInstanceState.getBoolean("enableExplanationCheck");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving every field lets a recreated fragment, built with the empty constructor, still
        // route the pending result to the right Unity callbacks.
        outState.putString("gameObject", gameObject);
        outState.putString("permission", permission);
        outState.putString("callbackApproved", callbackApproved);
        outState.putString("callbackDeclined", callbackDeclined);
        outState.putString("callbackShowExplanation", callbackShowExplanation);
        outState.putBoolean("enableExplanationCheck", enableExplanationCheck);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] GameObject: " + gameObject + " callbackApproved: " + callbackApproved + " callbackDeclined: " + callbackDeclined + " callbackShowExplanation: " + callbackShowExplanation + " Permissions: " + permission);

        // The check runs once the fragment is attached, so getActivity() is available in
        // checkPermission. A restored fragment already asked, and its answer still arrives in
        // onRequestPermissionsResult.
        if (savedInstanceState == null) {
            this.checkPermission();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The checks run in a fixed order: an API level below M, or a permission already granted,
     * reports approved; a prior denial with explanation checks enabled reports the explanation
     * callback; otherwise the system dialog is shown.
     */
    @SuppressLint("NewApi")
    public void checkPermission()
    {
        Log.d(TAG, "[checkPermission]");

        if (!supportForRuntimePermissions()) {
            Log.d(TAG, "[checkPermission] Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");

            // Runtime permissions are not required for this Android version, so we simply signal that the permission has been granted.
            onComplete(permission, gameObject, callbackApproved);
        }
        else if (getActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "[checkPermission] Permission already granted " + permission);
            onComplete(permission, gameObject, callbackApproved);
        }
        else if (enableExplanationCheck && shouldShowRequestPermissionRationale(permission)) {
            // We've been denied once before, so let the caller explain why the permission is needed.
            Log.d(TAG, "[checkPermission] We've been denied once before.");
            onComplete(permission, gameObject, callbackShowExplanation);
        }
        else {
            Log.d(TAG, "[checkPermission] requestPermission " + permission);
            // Returning here keeps the fragment attached so the system delivers the dialog result
            // to onRequestPermissionsResult; removing it now would lose that answer.
            requestPermissions(new String[]{permission}, getRequestCode());
            return;
        }
        // Only the three branches that report at once reach this point, so the fragment removes
        // itself after sending its single callback.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "[onRequestPermissionsResult] " + requestCode + " | " + Arrays.toString(permissions) + " | " + Arrays.toString(grantResults));

        // Results carrying another request code belong to other requests; they are ignored and
        // this fragment stays attached.
        if (requestCode == getRequestCode()) {
            // An empty result array, which the system can return when the request is interrupted,
            // is treated as a decline.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "[onRequestPermissionsResult] Permission granted: " + permission + " (" + permissions[0] + ")");
                // permissions[0] is the string the system echoes back for the single requested
                // permission, so it matches the field used in the decline branch.
                onComplete(permissions[0], gameObject, callbackApproved);
            }
            else {
                Log.d(TAG, "[onRequestPermissionsResult] Permission declined: " + permission);
                onComplete(permission, gameObject, callbackDeclined);
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Removal follows the callback, so each fragment reports exactly one outcome per
            // matched result.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Runtime permission prompts exist from API 23 (M); earlier versions grant manifest
     * permissions at install time.
     */
    private static boolean supportForRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}

// Stand-in for Unity's player class, which a game built with Unity supplies: only the members that
// the plug-ins use. The host sets currentActivity as Unity's player does, and a message that Unity
// would hand to a game object's C# method is written to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}

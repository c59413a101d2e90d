package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player (the engine is not rebuilt): it knows the current activity and hands
 * each message for the game's scripts to the log under the tag "Unity".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unity would call the method; this only logs.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}

package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (the engine, not rebuilt): it logs each message sent to the engine.
 */
public class UnityPlayer {

	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + " " + message);
	}
}

// Stand-in for the Unity engine's player: messages meant for the game's scripts
// are written to the Android log under the tag "Unity", one line per message.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	private UnityPlayer() {
	}

	public static void UnitySendMessage(String object, String method, String text) {
		// Logs instead of delivering.
		Log.i(TAG, object + "." + method + "(" + text + ")");
	}
}

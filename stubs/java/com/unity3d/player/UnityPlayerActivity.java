// Stand-in for the Unity engine's player activity: a plain Activity that the
// game's MainActivity extends. It adds nothing of its own.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's, creates no player view.
 */
public class UnityPlayerActivity extends Activity {
}

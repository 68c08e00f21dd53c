// Stand-in for the Unity engine's host activity: a plain Activity for the game's MainActivity to extend.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body, unlike Unity's activity, which creates and shows the player view.
 */
public class UnityPlayerActivity extends Activity {
}

/*
 * Connects the Unity game activity to the SDK singleton. On create it gives the saved state and
 * the activity to the Unity call bridge, then starts the SDK. Every lifecycle, activity-result and
 * permission-result callback runs the platform's own handling first and then forwards to the SDK,
 * except on destroy.
 */
package com.alvavel.apo;

import android.content.Intent;
import android.os.Bundle;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: it hands itself to the Unity bridge, starts the SDK and forwards the
 * lifecycle, activity results and permission results to it.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityCall.savedInstanceState = savedInstanceState;
        UnityCall.SetContext(this);
        FoyoOSSDK.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FoyoOSSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FoyoOSSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // On destroy the order is reversed: the SDK is stopped while the activity is still alive,
        // before the Unity player's own teardown runs.
        FoyoOSSDK.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FoyoOSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FoyoOSSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

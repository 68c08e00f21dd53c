/*
 * Shows a short toast through the application context of FoyoOSSDK's activity, so the toast does
 * not depend on any single screen.
 */
package com.melretec.ossdk.agent.util;

import android.widget.Toast;

import com.melretec.ossdk.agent.FoyoOSSDK;

public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(FoyoOSSDK.getInstance().getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}

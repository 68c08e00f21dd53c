/*
 * Writes SDK messages to logcat under a single tag. debug output appears only while
 * ChannelConfig.debug is true.
 */
package com.melretec.ossdk.agent.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "OSSDK";

    public static void log(String message) {
        // Logged at info level whether or not debug is on.
        Log.i(TAG, message);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    /**
     * Printed only when the game has called FoyoOSSDK.setDebug(true).
     */
    public static void debug(String message) {
        if (ChannelConfig.debug) {
            Log.d(TAG, message);
        }
    }
}

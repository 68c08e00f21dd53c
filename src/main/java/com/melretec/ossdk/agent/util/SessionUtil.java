/*
 * Keeps the current user id and token in memory for requests to read; they are lost when the
 * process ends.
 */
package com.melretec.ossdk.agent.util;

/**
 * The logged-in session that order and purchase requests carry.
 */
public class SessionUtil {
    /**
     * Both values start as "" rather than null, and clear sets them back to "".
     */
    private static String userId = "";
    private static String token = "";

    public static void set(String userId, String token) {
        SessionUtil.userId = userId;
        SessionUtil.token = token;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getToken() {
        return token;
    }

    public static void clear() {
        set("", "");
    }
}

/*
 * Static fields shared by the whole process, read and written with no locking. The strings start
 * as "", the flags as false and platformType as 0, which matches none of the provider codes.
 */
package com.melretec.ossdk.agent.util;

/**
 * Process-wide channel settings. platformType is the provider of the flow in progress: 49 email or
 * phone, 50 Google, 51 Facebook, 52 guest, 53 Google pay; activity results are routed by it.
 */
public class ChannelConfig {
    public static boolean ready;
    public static boolean debug;
    public static String gameId = "";
    public static String channelId = "";
    public static String googlePublicKey = "";
    public static int platformType;
}

/*
 * Gives the device a random UUID that is stored in the SDK preferences the first time it is asked
 * for, and is returned unchanged on every later call.
 */
package com.melretec.ossdk.agent.util;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY = "uuid";

    /**
     * Made on the first call and kept, so the device keeps one id (and one guest account).
     */
    public static synchronized String getUuid() {
        // The method is synchronized, so two first calls at the same time cannot each create and
        // store a different id.
        String uuid = AppUtil.getPreferences().getString(KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            AppUtil.getPreferences().edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}

/*
 * Singleton handler that asks for READ_PHONE_STATE at index 3, which gives request code 103, and
 * shows the fyos_permission_phone tip when refused.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;

public class PhonePermission extends SinglePermission {
    private static final PhonePermission INSTANCE = new PhonePermission();

    private PhonePermission() {
        super(Manifest.permission.READ_PHONE_STATE, 3, "fyos_permission_phone");
    }

    public static PhonePermission getInstance() {
        return INSTANCE;
    }
}

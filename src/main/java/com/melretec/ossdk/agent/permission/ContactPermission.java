/*
 * Singleton handler that asks for READ_CONTACTS at index 0, which gives request code 100, and
 * shows the fyos_permission_contact tip when refused.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;

public class ContactPermission extends SinglePermission {
    private static final ContactPermission INSTANCE = new ContactPermission();

    private ContactPermission() {
        super(Manifest.permission.READ_CONTACTS, 0, "fyos_permission_contact");
    }

    public static ContactPermission getInstance() {
        return INSTANCE;
    }
}

/*
 * Wraps the write-external-storage permission as a single shared SinglePermission, built once when
 * the class loads and returned by getInstance.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;

public class StoragePermission extends SinglePermission {
    private static final StoragePermission INSTANCE = new StoragePermission();

    private StoragePermission() {
        super(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, "fyos_permission_storage");
    }

    public static StoragePermission getInstance() {
        return INSTANCE;
    }
}

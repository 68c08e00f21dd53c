/*
 * Links one permission into a chain of handlers. checkPermissions either moves on to the next
 * handler or asks the system for the permission. The system's answer comes back through
 * onPermissionResult, which every handler receives in turn until the one whose request code
 * matches acts on it. A refusal shows a tip, and confirming the tip asks again, so the chain does
 * not advance until the permission is granted.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melretec.ossdk.agent.util.ResUtil;

/**
 * The shared behaviour of the five handlers: each asks for one permission with its own request
 * code (100 + index) and shows its tip when refused.
 */
abstract class SinglePermission extends PermissionBase {
    /** The handler's index as PermissionManager.isSettingsOpened reads requestCodeBase. */
    private final int index;
    /**
     * Resource name of the string shown when the permission is refused, read through ResUtil at
     * the moment the tip is shown.
     */
    private final String tipName;

    SinglePermission(String permissionName, int index, String tipName) {
        super(permissionName);
        this.index = index;
        this.tipName = tipName;
    }

    @Override
    void checkPermissions(Activity activity) {
        // An already granted permission skips the system dialog and the chain continues at once.
        if (ContextCompat.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_GRANTED) {
            passOn(activity);
        } else {
            // Records which handler asked last, just before the request, so that requestCodeBase
            // names the pending permission while the system dialog is open.
            requestCodeBase = index;
            ActivityCompat.requestPermissions(activity, new String[]{permissionName}, 100 + index);
        }
    }

    @Override
    void onPermissionResult(final Activity activity, int requestCode,
                            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result for another request is passed on unchanged. For example, StoragePermission
        // (index 1) acts only on code 101 and forwards 104 to the handlers after it.
        if (requestCode != 100 + index) {
            if (nextHandler != null) {
                nextHandler.onPermissionResult(activity, requestCode, permissions, grantResults);
            }
        } else if (isGranted(grantResults)) {
            passOn(activity);
        } else {
            // Confirming the tip runs checkPermissions again, so a user who keeps refusing gets
            // the request and the tip again each time.
            showMessageDialog(activity, ResUtil.getString(tipName), new PermissionCallback() {
                @Override
                public void onConfirm() {
                    checkPermissions(activity);
                }
            });
        }
    }

    private void passOn(Activity activity) {
        // Continues with nextHandler's checkPermissions, except when isRoot() holds, in which case
        // the chain goes no further from this handler.
        if (!isRoot()) {
            nextHandler.checkPermissions(activity);
        }
    }
}

/*
 * Base of a chain of runtime-permission handlers. Each subclass handles one permission and may
 * pass control to nextHandler; a handler with no successor ends the chain. When a permission stays
 * denied, showMessageDialog shows a dialog the user cannot cancel. Its positive button either
 * retries through the callback or opens the app's system settings page. Its negative button
 * finishes the activity and ends the process. Subclasses supply the actual request and the result
 * handling.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.melretec.ossdk.agent.util.ResUtil;

public abstract class PermissionBase {
    /**
     * Static, so one value is shared by every handler subclass. PermissionManager.isSettingsOpened
     * reads it to pick which handler's settingsRequestCode to test.
     */
    protected static int requestCodeBase = 0;
    protected PermissionBase nextHandler;
    protected String permissionName;
    protected int settingsRequestCode = 0;

    /**
     * Built once with the first activity passed in. Later calls reuse it and only replace the
     * message, title and buttons.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    protected PermissionBase(String permissionName) {
        this.permissionName = permissionName;
    }

    public void setNextHandler(PermissionBase nextHandler) {
        this.nextHandler = nextHandler;
    }

    protected boolean isRoot() {
        return nextHandler == null;
    }

    abstract void checkPermissions(Activity activity);

    abstract void onPermissionResult(Activity activity, int requestCode,
                                     @NonNull String[] permissions, @NonNull int[] grantResults);

    void showMessageDialog(final Activity activity, String tip, PermissionCallback callback) {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(activity);
        }
        dialogBuilder.setMessage(tip);
        dialogBuilder.setTitle(ResUtil.getString("fyos_setting_again"));
        // The rationale flag is re-read each time the dialog is shown, so the positive button's
        // label and action follow the current permission state.
        addPositiveButton(activity, dialogBuilder, callback);

        dialogBuilder.setNegativeButton(ResUtil.getString("fyos_exit_game"),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing ends the game: the dialog closes, the activity finishes, the process is
                // killed, and System.exit is called as well.
                dialog.dismiss();
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        dialog = dialogBuilder.create();
        // Not cancelable, so back presses and outside taps cannot dismiss it; the user must pick
        // one of the buttons.
        dialog.setCancelable(false);
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void addPositiveButton(final Activity activity,
                                   AlertDialog.Builder builder,
                                   PermissionCallback callback) {
        // When the rationale flag is true the permission can still be asked in-app, so the
        // callback retries. When it is false the user is sent to the app's system settings page.
        final boolean showRationale = shouldShowRationale(activity, permissionName);
        builder.setPositiveButton(showRationale ? ResUtil.getString("fyos_setting_again") : ResUtil.getString("fyos_go_accredit"),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showRationale) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                } else {
                    Intent appSettingsIntent =
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettingsIntent.setData(Uri.fromParts("package",
                    activity.getApplicationContext().getPackageName(), null));
                    // The value 1000 marks this handler as having opened settings, and
                    // isSettingsOpened tests for exactly 1000. 10001 is the request code the settings
                    // screen's result returns with.
                    settingsRequestCode = 1000;
                    activity.startActivityForResult(appSettingsIntent, 10001);
                }
            }
        });
    }

    protected boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Reads only the first entry, which fits a single-permission request. An empty array, as
     * Android returns when the request was interrupted, counts as denied.
     */
    public boolean isGranted(int[] grantResults) {
        if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Invoked only from the retry branch of the positive button.
     */
    public interface PermissionCallback {
        void onConfirm();
    }
}

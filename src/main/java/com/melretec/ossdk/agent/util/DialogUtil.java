/*
 * Creates a loading spinner, and shows or hides any dialog only when that changes its state. A
 * null dialog is accepted and ignored.
 */
package com.melretec.ossdk.agent.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class DialogUtil {

    /**
     * A spinner with the message that the user can't cancel; it stays until dismissed.
     */
    public static Dialog createLoadingDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static void show(Dialog dialog) {
        // Skips a dialog that is already showing, so repeated calls do not call show on it again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        // Dismissing a null dialog or a hidden one does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

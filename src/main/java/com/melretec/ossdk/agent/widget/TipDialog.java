/*
 * Builds an AlertDialog with one OK button. Type 100 picks the missing-service message and any
 * other type picks the purchase-error message, and status is formatted into whichever one is
 * chosen.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melretec.ossdk.agent.util.ResUtil;

/**
 * Tells the user Google Play services are missing: type 100 at init, type 200 at a purchase.
 */
public class TipDialog extends AlertDialog {

    private TipDialog(Context context) {
        super(context);
    }

    /**
     * Only builds the dialog; the caller must show it.
     */
    public static TipDialog create(Activity activity, int type, int status) {
        TipDialog dialog = new TipDialog(activity);
        String message = type == 100 ? "fyos_tip_service_missing" : "fyos_tip_purchase_error";
        dialog.setMessage(activity.getString(ResUtil.getStringId(message), status));
        // A button without a listener dismisses the dialog.
        dialog.setButton(BUTTON_POSITIVE, activity.getString(ResUtil.getStringId("fyos_ok")),
                (DialogInterface.OnClickListener) null);
        return dialog;
    }
}

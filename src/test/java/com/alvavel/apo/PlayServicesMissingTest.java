/*
 * Checks what happens when the device has no Google Play services package, which Robolectric's
 * device lacks by default. Init must send status 6 to the init listener and show a TipDialog.
 * After a guest login, a purchase must show a second, new TipDialog and add no order to
 * AccountServer. The listener has to be set before startGame, because init runs inside it.
 */
package com.alvavel.apo;

import android.app.Dialog;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.widget.TipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.alvavel.apo.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Issue 5, job 5: no Google Play services when GooglePay is made (its own JVM: GooglePay is made once). */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesMissingTest {

    @Test
    public void initWarnsAndPurchaseIsRefused() {
        final List<Integer> statuses = new ArrayList<>();
        // Registered ahead of startGame so the status sent during init is caught; the list keeps
        // every status received, in order.
        FoyoOSSDK.getInstance().setInitStatusListener(new OSInitStatusListener() {
            @Override
            public void callbackStatus(int status, String message) {
                statuses.add(status);
            }
        });
        MainActivity game = SdkTestSupport.startGame().get();
        assertTrue(statuses.contains(6));
        Dialog atInit = ShadowDialog.getLatestDialog();
        assertTrue(atInit instanceof TipDialog && atInit.isShowing());
        // Dismissed so that it is no longer showing. If the purchase opened no dialog,
        // getLatestDialog would still return this one, and assertNotSame would fail.
        atInit.dismiss();

        PayTest.login(game);
        // The order count is taken after login, so the last assert covers only what the purchase
        // did.
        int orders = server.orders().size();
        // 990000 micros is 0.99 USD, so a product query would find gems60. setPaying is never
        // called, so nothing could be paid even if the purchase went ahead.
        com.google.pay.a.addProduct("gems60", 990000, "USD", "60 Gems");
        PayTest.pay("gems60");
        Dialog atPurchase = ShadowDialog.getLatestDialog();
        assertNotSame(atInit, atPurchase);
        assertTrue(atPurchase instanceof TipDialog && atPurchase.isShowing());
        assertEquals(orders, server.orders().size());
    }
}

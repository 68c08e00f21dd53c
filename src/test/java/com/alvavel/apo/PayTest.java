/*
 * Robolectric tests of UnityCall.Pay from a game with a logged-in guest. They check the order
 * created on the test server, the purchase screen's result and the code on OnPayCallback. They
 * also cover refusals for an unknown product, unusable billing, nobody logged in and a repeated
 * purchase. start installs a package named com.google.android.gms before the game starts, clears
 * GooglePay's last purchase time and registers gems60. GooglePay is a singleton that outlives each
 * test, so its private fields are written by reflection through set. Codes seen are "0" for paid,
 * "1" for unpaid and "2" for refused.
 */
package com.alvavel.apo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.pay.GooglePay;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.alvavel.apo.SdkTestSupport.awaitMessage;
import static com.alvavel.apo.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: UnityCall.Pay through GooglePay, the billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Kept so the activity can be rotated and destroyed; game is read back from it after a
     * configuration change.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void start() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        controller = SdkTestSupport.startGame();
        game = controller.get();
        // GooglePay is made once per class: forget the last test's purchase (its 2 s window reads the wall clock).
        set("lastPurchaseTime", 0L);
        // The price is given in millionths: 990000 becomes the "0.99" asserted on the order.
        com.google.pay.a.addProduct("gems60", 990000, "USD", "60 Gems");
    }

    private static void set(String field, Object value) throws Exception {
        // A wrong field name throws NoSuchFieldException and fails the test.
        Field f = GooglePay.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(GooglePay.getInstance(), value);
    }

    static void login(MainActivity game) {
        // The chooser UnityCall.login opens when no user was saved (login ignores a second call within 2 s).
        FoyoOSSDK.getInstance().goLogin(game, 0, false);
        OS3LoginActivity chooser = SdkTestSupport.openNext(game, OS3LoginActivity.class);
        chooser.findViewById(chooser.getResources().getIdentifier("tv_guest_login", "id", chooser.getPackageName())).performClick();
        // Waits for the login answer, so pay runs with a user set.
        awaitMessage("OnLoginCallback");
    }

    static void pay(String productId) {
        // Only the product id changes the outcome in these tests; the other arguments are fixed.
        UnityCall.Pay(7, productId, "Gems", "60 gems", 3, 99, "Hero");
    }

    /** Pays from Unity and returns the purchase screen's intent. */
    private Intent buy(String productId) {
        pay(productId);
        // The purchase screen starts asynchronously, so the test polls for its intent before
        // taking it.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(game).getNextStartedActivity();
    }

    private Map<String, String> lastOrder() {
        List<Map<String, String>> orders = server.orders();
        // Takes the newest order and throws if the server has none.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void paidPurchaseIsOrderedVerifiedAndConsumed() {
        login(game);
        // The phone is turned first: the game's activity, and its billing connection, stay.
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Reassigned so later calls use the activity the controller holds after the change.
        game = controller.configurationChange(turned).get();
        com.google.pay.a.setPaying(true);
        Intent screen = buy("gems60");
        Map<String, String> order = lastOrder();
        assertEquals("0.99 USD 60 Gems", order.get("goodsPrice") + " " + order.get("tppUnit") + " " + order.get("goodsName"));
        // The orderNo handed to the purchase screen ties its result to the server order.
        assertEquals(order.get("orderNo"), screen.getStringExtra("orderNo"));
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, null);
        assertEquals("0", awaitMessage("OnPayCallback"));
        assertEquals("paid", lastOrder().get("status"));
        // After the paid result, the order reads "paid", the game gets "0" and the waiting dialog
        // is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        login(game);
        com.google.pay.a.setPaying(false);
        shadowOf(game).receiveResult(buy("gems60"), Activity.RESULT_OK, null);
        assertEquals("1", awaitMessage("OnPayCallback"));
        // An unpaid result answers "1", and the order stays at "created".
        assertEquals("created", lastOrder().get("status"));
    }

    @Test
    public void unknownProductIsRefused() {
        login(game);
        int orders = server.orders().size();
        pay("nope");
        assertEquals("2", awaitMessage("OnPayCallback"));
        assertEquals(game.getString(game.getResources().getIdentifier("fyos_product_id_no_exist", "string", game.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        // The order count is unchanged, so no order was placed for an unknown product.
        assertEquals(orders, server.orders().size());
    }

    /** Billing that can't serve closes the waiting dialog; a query that can't run answers "2". */
    @Test
    public void unusableBillingClosesTheDialog() throws Exception {
        login(game);
        set("serviceReady", true);
        // Ready is set only around this first pay and cleared right after; the toast and closed
        // dialog below are then checked.
        pay("gems60");
        set("serviceReady", false);
        assertEquals(game.getString(game.getResources().getIdentifier("fyos_google_init_failed", "string", game.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The game's activity ends, which disconnects billing, and starts again.
        controller.pause().stop().destroy();
        // The new activity gets a reset purchase time so the repurchase check can't be what
        // refuses this pay.
        game = SdkTestSupport.startGame().get();
        set("lastPurchaseTime", 0L);
        pay("gems60");
        assertEquals("2", awaitMessage("OnPayCallback"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // GooglePay outlives the test: connect its client again for the next one.
        Field client = GooglePay.class.getDeclaredField("payClient");
        client.setAccessible(true);
        ((com.google.pay.a) client.get(GooglePay.getInstance())).b();
    }

    @Test
    public void nobodyLoggedInMakesNoOrder() {
        UnityCall.logout();
        int orders = server.orders().size();
        pay("gems60");
        // With nobody logged in, pay answers "2" and the order count stays the same.
        assertEquals("2", awaitMessage("OnPayCallback"));
        assertEquals(orders, server.orders().size());
    }

    @Test
    public void secondPayWithinTwoSecondsIsRefused() {
        login(game);
        // buy records the purchase time, so this pay falls well within 2 s and gets the repurchase
        // toast.
        buy("gems60");
        pay("gems60");
        assertEquals(game.getString(game.getResources().getIdentifier("fyos_repurchase", "string", game.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }
}

// Stand-in for the billing library's client (an obfuscated library; the stand-in keeps its names).
// It answers unpaid: a product query finds only products a test's own call to addProduct has added,
// and a purchase answers cancel unless a test's own call to setPaying(true) has set it to pay.
// Nothing is paid by default.
package com.google.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class a {

    /** Action of the purchase intent. */
    public static final String ACTION_PURCHASE = "com.google.pay.PURCHASE";
    /** Extras of the purchase intent. */
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_ORDER_NO = "orderNo";
    /** Request code the purchase screen is started with. */
    public static final int REQUEST_CODE = 10101;

    private static final Map<String, Object[]> products = new HashMap<String, Object[]>();
    private static boolean paying = false;
    private static final Random random = new Random();

    private final String publicKey;
    private final b listener;
    private boolean connected;
    private String productId;
    private String orderNo;

    public a(Activity activity, String publicKey, b listener) {
        this.publicKey = publicKey;
        this.listener = listener;
        connected = true;
    }

    /** For a test's own call: a product the query then finds. */
    public static void addProduct(String sku, long priceMicros, String currencyCode, String name) {
        synchronized (products) {
            products.put(sku, new Object[]{priceMicros, currencyCode, name});
        }
    }

    /** For a test's own call: whether an OK purchase result pays. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Connected. */
    public boolean a() {
        return connected;
    }

    /** Product query: c.a(price, currency, name) for an added product, c.a() for an unknown one. */
    public void a(String sku, c listener) {
        Object[] product;
        synchronized (products) {
            product = products.get(sku);
        }
        if (product == null) {
            listener.a();
        } else {
            listener.a((Long) product[0], (String) product[1], (String) product[2]);
        }
    }

    /** Starts the purchase screen for a result. */
    public void a(Activity activity, String productId, String orderNo) {
        this.productId = productId;
        this.orderNo = orderNo;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_ORDER_NO, orderNo);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Purchase result: false for other request codes; a Purchase when paying and OK, else cancel. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (paying && resultCode == Activity.RESULT_OK && productId != null) {
            String json = "{\"orderId\":" + JSONObject.quote(String.format(Locale.US, "GPA.%016d",
                    (random.nextLong() >>> 1) % 10000000000000000L))
                    + ",\"productId\":" + JSONObject.quote(productId)
                    + ",\"developerPayload\":" + JSONObject.quote(orderNo)
                    + ",\"purchaseToken\":" + JSONObject.quote(UUID.randomUUID().toString())
                    + ",\"purchaseTime\":" + System.currentTimeMillis() + "}";
            productId = null;
            orderNo = null;
            listener.a(new Purchase("inapp", json, sign(json)));
        } else {
            productId = null;
            orderNo = null;
            listener.b();
        }
        return true;
    }

    /** Consumes a purchase: reports success. */
    public void a(String itemType, String purchaseData, String signature) {
        listener.a();
    }

    /** Reconnects. */
    public void b() {
        connected = true;
    }

    /** Disconnects. */
    public void d() {
        connected = false;
    }

    private String sign(String json) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A SHA-256 digest of the key plus the JSON takes the place of the signature, whereas
            // Google Play signs purchase data with its RSA key.
            byte[] hash = digest.digest((publicKey + json).getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

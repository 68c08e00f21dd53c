/*
 * Google Play payment channel, built once as a lazy singleton. The constructor reads the public
 * key from app config, strips spaces and stores it in ChannelConfig. It reports init status 4 when
 * the key is empty or 6 when the service check fails, and otherwise creates the pay client. A
 * purchase runs startPurchase, then queryProductInfo, which fills price, currency and name, then
 * AccountApi.createOrder and finally launchPurchase. Client callbacks lead to handlePurchase or
 * consumeOrder, which verify with AccountApi and then submit the purchase data, and outcomes reach
 * the SDK's pay listener through the notify methods.
 */
package com.melretec.ossdk.agent.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ChannelConfig;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.ResUtil;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.TipDialog;
import com.google.pay.OrderParam;
import com.google.pay.Purchase;

import org.json.JSONObject;

import java.math.BigDecimal;

public class GooglePay extends PayChannel {

    private final int warnType = 100;
    private final int errorType = 200;
    private Activity activity;

    /**
     * Stays null when the key is empty or the service check fails, and every use below checks for
     * null first.
     */
    private com.google.pay.a payClient;

    private OSPayListener payListener;

    /**
     * Assigned only here, so the error paths that pass this field report code 0.
     */
    private int errorCode = 0;
    /**
     * Millisecond time of the last purchase attempt, used by the two-second repeat guard in
     * startPurchase.
     */
    private long lastPurchaseTime = 0L;

    /**
     * Written only by the client's a(boolean) override; isAvailable, isServiceReady and
     * onGoogleStatus read it.
     */
    private boolean serviceReady = false;

    public static PayChannel getInstance() {
        return SingletonHolder.instance;
    }

    private GooglePay() {
        activity = FoyoOSSDK.getInstance().getActivity();

        // Inside SingletonHolder's own initialisation the field is still null, so this throws only
        // when something constructs a second instance, such as through reflection.
        if (null != SingletonHolder.instance) {
            throw new IllegalArgumentException(activity.getString(ResUtil.getStringId("fyos_no_support_reflection")));
        }
        final String key = AppUtil.getConfigValue(activity, "os_google_pay_key");
        // Every space is removed; for example, a configured "ab cd" becomes "abcd".
        final String replaceAll = key.replace(" ", "");
        Log.i("tag", replaceAll);
        ChannelConfig.googlePublicKey = replaceAll;
        if ("".equals(ChannelConfig.googlePublicKey)) {
            LogUtil.log("please config  base64publickey about google pay!");
            FoyoOSSDK.getInstance().initStatusCallback(4, "google publickey is empty!please check config");
        } else if (GoogleServiceChecker.getStatus(activity) != 0) {
            FoyoOSSDK.getInstance().initStatusCallback(6, "not support google service");
            showStatusDialog(warnType);
        } else {
            initPayClient(ChannelConfig.googlePublicKey);
        }
    }

    private void initPayClient(String key) {
        payClient = new com.google.pay.a(activity, key, new com.google.pay.b() {

            @Override
            public void a(boolean isSupport) {
                serviceReady = isSupport;
            }

            @Override
            public void a(int status) {
                Log.i(">>>>", "onGgStatus  i :" + status);
                // Forwards an empty message, so onGoogleStatus passes "" on to the pay listener.
                onGoogleStatus(status, "");
            }

            @Override
            public void a(OrderParam orderParam) {
                consumeOrder(orderParam);
            }

            @Override
            public void a() {
                notifySuccess();
            }

            @Override
            public void a(Purchase purchase) {
                handlePurchase(purchase);
            }

            @Override
            public void b() {
                // Calls the library's own handling first, then tells the pay listener the purchase
                // was cancelled.
                super.b();
                notifyCancel();
            }

            @Override
            public void c() {
                super.c();
                // Reads the field rather than a captured value, because this callback object is
                // built before the assignment of payClient completes.
                if (payClient != null)
                    payClient.b();
            }

            @Override
            public void a(int code, String content) {
                Log.i(">>>>", "status code :" + code + "    error content = " + content);
                super.a(code, content);
            }
        });
    }

    private boolean isServiceReady() {
        return serviceReady;
    }

    /**
     * 谷歌支付状态是否可使用
     */
    @Override
    public boolean isAvailable() {
        // startPurchase, createOrder and launchPurchase all check this value before going further.
        return !serviceReady;
    }

    /**
     * 调用谷歌支付接口 上传支付结果
     */
    private void submitPayData(String currBuyType, String purchaseData, String dataSignature) {
        // Without a client, or when its a() check fails, the purchase data is not submitted and
        // nothing is reported.
        if (payClient != null && payClient.a()) {
            payClient.a(currBuyType, purchaseData, dataSignature);
        }
    }

    /**
     * 查询商品
     */
    private void queryProductInfo(String sku, final com.google.pay.c onQuerySkuDetailListener) {
        try {
            if (payClient != null && payClient.a()) {
                payClient.a(sku, onQuerySkuDetailListener);
            } else {
                // The missing-client path reports through the listener's error callback, and that
                // callback dismisses the loading dialog.
                onQuerySkuDetailListener.a(errorCode, "invoke queryGoods error");
            }
        } catch (Exception e) {
            Log.i("OSSDK", "购买的未知错误" + e.toString());
            notifyGpStatus(0, "购买的未知错误" + e.toString());
        }
    }

    /**
     * 调用SDK 发起支付
     */
    @Override
    public void purchase(com.melretec.ossdk.agent.model.OrderParam orderParam) {
        // The SDK's activity is re-read on each purchase, so dialogs and toasts use the current
        // activity rather than the one from construction.
        activity = FoyoOSSDK.getInstance().getActivity();
        startPurchase(orderParam);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payClient != null && payClient.a()) {
            // Returns false when there is no client, so the caller learns this channel did not
            // take the result.
            return payClient.a(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * 调用google pay sdk api 发起支付
     */
    private void launchPurchase(Activity activity, String productId, String orderNo) {
        // On failure here the listener gets code 0, and the order created just before is not
        // launched.
        if (!isAvailable() || payClient == null || !payClient.a()) {
            notifyGpStatus(errorCode, "invoke buyGoods error");
            return;
        }

        try {
            payClient.a(activity, productId, orderNo);
        } catch (Exception e) {
            Log.e("OSSDK", "googlePay : " + e.toString());
        }
    }

    @Override
    public void onDestroy(Context context) {
        try {
            // Errors while releasing the client are swallowed, so onDestroy never throws from
            // here.
            if (payClient != null && payClient.a()) {
                payClient.d();
            }
        } catch (Exception e) {
            // ignore
        }

    }

    private static class SingletonHolder {
        /**
         * The holder defers construction until getInstance is first called, and class
         * initialisation makes that happen once.
         */
        private static final GooglePay instance = new GooglePay();
    }

    private void showStatusDialog(int tipType) {
        int status = GoogleServiceChecker.getStatus(activity);
        // Statuses 7 and 8 show only the fyos_net_error toast; any other status shows a TipDialog
        // of the requested type.
        if (status == 7 || status == 8) {
            ToastUtil.show(activity.getString(ResUtil.getStringId("fyos_net_error")));
        } else {
            TipDialog showDialog = null;
            if (tipType == warnType) {
                showDialog = TipDialog.create(activity, warnType, status);
            } else if (tipType == errorType) {
                showDialog = TipDialog.create(activity, errorType, status);
            }
            showDialog.show();
        }

    }

    /**
     * 用户发起支付
     */
    private void startPurchase(final com.melretec.ossdk.agent.model.OrderParam orderParam) {
        Log.i("OSSDK", "foyoGooglePay");

        // Checks run in order: login, service status, then the repeat guard. Each early exit
        // happens before any loading dialog is shown.
        if (!AccountUtil.isLoggedIn()) {
            notifyGpStatus(0, "please login first !");
            return;
        }
        if (GoogleServiceChecker.getStatus(activity) != 0) {
            showStatusDialog(errorType);
            return;
        }

        // A blocked tap also resets the timestamp, so taps every 1.5 s keep getting blocked. At 0
        // ms the purchase proceeds; at 1500 and 3000 ms the gap is 1500 each time, so both are
        // blocked.
        if ((System.currentTimeMillis() - lastPurchaseTime) <= 2000) {
            ToastUtil.show(activity.getString(ResUtil.getStringId("fyos_repurchase")));
            lastPurchaseTime = System.currentTimeMillis();
        } else {

            lastPurchaseTime = System.currentTimeMillis();

            LogUtil.logEvent("pay");
            ChannelConfig.platformType = 53;

            // The loading dialog is handed down the chain and dismissed at every ending:
            // unavailable client, query error, unknown product, or either order result.
            final Dialog loadingDialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResUtil.getStringId("fyos_perchaseing")));
            DialogUtil.show(loadingDialog);

            if (isAvailable()) {
                queryProductThenOrder(loadingDialog, orderParam);
            } else {
                DialogUtil.dismiss(loadingDialog);
                ToastUtil.show(activity.getString(ResUtil.getStringId("fyos_google_init_failed")));
            }
        }
    }

    private void queryProductThenOrder(final Dialog loadingDialog, final com.melretec.ossdk.agent.model.OrderParam orderParam) {

        queryProductInfo(orderParam.getGoodsId(), new com.google.pay.c() {
            @Override
            public void a(long priceAmountMicros, String priceCurrencyCode, String name) {
                orderParam.setTppUnit(priceCurrencyCode);

                // Micros become units by dividing by 1,000,000. For example, 990000 gives 0.99,
                // and 1000000 gives 1, which is stored as "1.0" after doubleValue.
                BigDecimal priceDecimal = new BigDecimal(priceAmountMicros);

                BigDecimal microsPerUnit = new BigDecimal(1000000);
                // divide without a scale throws on non-terminating results, but dividing by a
                // power of ten always terminates.
                BigDecimal result = priceDecimal.divide(microsPerUnit);
                orderParam.setGoodsPrice(String.valueOf(result.doubleValue()));
                orderParam.setGoodsName(name);

                createOrder(loadingDialog, orderParam);
            }

            @Override
            public void a(int code, String msg) {
                Log.i(">>>>", "status i = " + code + "       s = " + msg);
                DialogUtil.dismiss(loadingDialog);
                // Codes 6 and 10 also send event "111" and show the auth-failed toast before the
                // common listener report.
                if (code == 6 || code == 10) {
                    AccountApi.getInstance().reportEvent("111", null, 0);
                    ToastUtil.show(activity.getString(ResUtil.getStringId("fyos_indentity_auth_failed")));
                }
                notifyGpStatus(code, msg);
            }

            @Override
            public void a() {
                notifyGpStatus(0, "product id  is No exist");
                ToastUtil.show(activity.getString(ResUtil.getStringId("fyos_product_id_no_exist")));
                DialogUtil.dismiss(loadingDialog);
            }

        });

    }

    /**
     * 创建订单
     */
    private void createOrder(final Dialog loadingDialog, com.melretec.ossdk.agent.model.OrderParam orderParam) {

        AccountApi.getInstance().createOrder(activity, orderParam, new AccountApi.PayOrderCallback() {
            @Override
            public void onSuccess(String paramThreeSign, String productId) {
                // The dialog is dismissed before launch, and paramThreeSign from the order
                // response becomes launchPurchase's orderNo argument.
                DialogUtil.dismiss(loadingDialog);
                if (isAvailable()) {
                    launchPurchase(activity, productId, paramThreeSign);
                } else {
                    notifyGpStatus(0, "in createOrder method ,invoke byGoods init error");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                DialogUtil.dismiss(loadingDialog);
                notifyGpStatus(errorCode, msg);
            }
        });
    }

    /**
     * 消耗掉购买的商品凭据
     */
    private void consumeOrder(final OrderParam orderParam) {
        // The verification callback submits the data; the check below runs right away, not after
        // verifyPurchase calls back.
        AccountApi.getInstance().verifyPurchase(activity, orderParam, new AccountApi.ConsumeCallback() {
            @Override
            public void onConsume() {
                submitPayData(orderParam.currBuyType, orderParam.purchaseData, orderParam.dataSignature);
            }
        });

        String errorText = orderParam.toString();
        // When the order text has no "GPA." substring, it is also sent as a quoted markdown report
        // with code 68, followed by event "112".
        if (!errorText.contains("GPA.")) {
            String content = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\"Crash\",\"text\":"
                    + JSONObject.quote(orderParam.toString()) + "},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";
            if (!errorText.isEmpty()) {
                OSCrashInfoListener crashInfoListener = FoyoOSSDK.getInstance().getCrashInfoListener();
                if (crashInfoListener != null) {
                    crashInfoListener.crashInfo(content, errorText);
                }
                AccountApi.getInstance().uploadCrashInfo(content, 68);
                AccountApi.getInstance().reportEvent("112", null, 0);
            }
        }

    }

    private void onGoogleStatus(int status, String s) {
        // Once serviceReady is true, any status reports init status 2 to the SDK instead of going
        // to the pay listener.
        if (isServiceReady()) {
            FoyoOSSDK.getInstance().initStatusCallback(2, "please check your Google service");
        } else {
            // Statuses 10011, 1 and 10 also send event "111" and show the auth-failed toast.
            if (status == 10011 || status == 1 || status == 10) {
                AccountApi.getInstance().reportEvent("111", null, 0);
                ToastUtil.show(activity.getString(ResUtil.getStringId("fyos_indentity_auth_failed")));
            }
            notifyGpStatus(status, s);
        }
    }

    /**
     * 通知用户取消支付
     */
    private void notifyCancel() {
        // The listener is fetched from the SDK on first use and kept once non-null; notifySuccess
        // and notifyGpStatus cache it the same way.
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            payListener.onCancel();
        }
    }

    /**
     * 通知用户支付成功
     */
    private void notifySuccess() {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            payListener.onSuccess();
        }
    }

    /**
     * 通知用户支付失败
     */
    private void notifyGpStatus(int errorCode, String s) {

        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            // Only the message reaches onGpStatus; the errorCode argument is not passed on.
            payListener.onGpStatus(s);
        }
    }

    /**
     * 购买成功消耗掉商品
     */
    private void handlePurchase(final Purchase purchase) {
        // Copies type, signature and original JSON into the library's OrderParam for verification,
        // while submitPayData later takes the values straight from the Purchase.
        final OrderParam orderParam = new OrderParam();
        orderParam.currBuyType = purchase.getItemType();
        orderParam.dataSignature = purchase.getSignature();
        orderParam.purchaseData = purchase.getOriginalJson();
        AccountApi.getInstance().verifyPurchase(activity, orderParam, new AccountApi.ConsumeCallback() {
            @Override
            public void onConsume() {
                submitPayData(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
            }
        });

    }

}

/*
 * Sends every SDK request as a URL-encoded form POST through one single-thread executor, so
 * requests run one at a time in the order they are made. These cover init config, logins and
 * registrations, SMS codes, orders, purchase checks, event reports and crash reports. Each body
 * starts from the common params() fields, post() parses the JSON answer, and the answer is posted
 * back to the main looper, where code 0 means success. LoginAnswer is the shared end of every
 * login path: it stores the user and the session, closes the SDK screens and tells the game's
 * login or switch listener.
 */
package com.melretec.ossdk.agent.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.common.CrashHandler;
import com.melretec.ossdk.agent.login.FacebookLogin;
import com.melretec.ossdk.agent.login.VipLoginHelper;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.manager.GlobalBean;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.OrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.DomainConfig;
import com.melretec.ossdk.agent.ui.BaseActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ChannelConfig;
import com.melretec.ossdk.agent.util.DeviceUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.ResUtil;
import com.melretec.ossdk.agent.util.SessionUtil;
import com.melretec.ossdk.agent.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton client of the SDK's servers. Requests are form posts that run on a background thread;
 * the server answers {"code":0,"msg":..,"data":{..}}, any other code being a refusal whose msg
 * the user reads. Callbacks run on the main thread.
 */
public class AccountApi {
    /**
     * One worker thread for all requests, so a slow request delays every later one and answers are
     * handled in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Answers are posted through this handler so that callbacks can show toasts, finish activities
     * and call the game's listeners on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on first use by getHttpDnsService and reused after that.
     */
    private HttpDnsService httpDnsService;

    public interface SendCodeCallback {
        void onSuccess(String serial, String accounts);

        void onFailure(int code, String msg);
    }

    public interface RegisterCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface PayOrderCallback {
        void onSuccess(String orderNo, String productId);

        void onFailed(int code, String msg);
    }

    public interface ConsumeCallback {
        void onConsume();
    }

    /**
     * The internal form of an answer. onSuccess gets the "data" object, which is never null (an
     * empty object when the server sent none). onFailure gets the server's code and msg, or -1 and
     * the network error text when sending or parsing failed.
     */
    private interface Callback {
        void onSuccess(JSONObject data);

        void onFailure(int code, String msg);
    }

    private AccountApi() {
    }

    /**
     * Holder idiom: the instance is created when Holder is first loaded, and the JVM's class
     * initialisation makes that happen exactly once.
     */
    public static AccountApi getInstance() {
        return Holder.instance;
    }

    /**
     * Asks for the config; the init status listener hears 0 when it has arrived, 1 otherwise.
     */
    public void requestInit() {
        post(DomainConfig.API, "sdk/init", form(params()), new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The config is stored and the ready flag is set before the listener hears 0, so a
                // game that reacts to status 0 already finds the config in place.
                SdkConfig.getInstance().init(GlobalBean.fromJson(data));
                ChannelConfig.ready = true;
                FoyoOSSDK.getInstance().initStatusCallback(0, "init success");
            }

            @Override
            public void onFailure(int code, String msg) {
                FoyoOSSDK.getInstance().initStatusCallback(1, msg);
            }
        });
    }

    /**
     * The rest of init, once the game's activity is up: crash reports (the saved ones are sent)
     * and Facebook.
     */
    public void postInit(Activity activity) {
        CrashHandler.getInstance().init(activity);
        CrashHandler.getInstance().uploadExceptionToServer();
        FacebookLogin.initSdk(activity.getApplication(), AppUtil.getConfigValue(activity, "facebook_app_id"));
    }

    /**
     * Fire-and-forget: the result only reaches the log. With a null roleInfo, only the common
     * fields, type, userId and n are sent.
     */
    public void reportEvent(String type, FyosRoleInfo roleInfo, int n) {
        Map<String, String> params = params();
        params.put("type", type);
        params.put("userId", SessionUtil.getUserId());
        params.put("n", String.valueOf(n));
        if (roleInfo != null) {
            params.put("roleId", roleInfo.roleId);
            params.put("roleName", roleInfo.roleName);
            params.put("roleLevel", roleInfo.roleLevel);
            params.put("roleVipLevel", roleInfo.roleVipLevel);
            params.put("serverId", roleInfo.serverId);
            params.put("serverName", roleInfo.serverName);
            params.put("roleCreateTime", roleInfo.roleCreateTime);
        }
        // Reports go to the STAT domain; every other request in this class goes to API.
        post(DomainConfig.STAT, "report", form(params), logOnly("report " + type));
    }

    public void login(Context context, String email, String pwd, boolean savePwd) {
        Map<String, String> params = params();
        params.put("email", email);
        params.put("password", pwd);
        // Tag 0 marks an email account in LoginAnswer, which then either remembers the user or
        // forgets them, depending on savePwd.
        post(DomainConfig.API, "user/login", form(params), new LoginAnswer(0, pwd, savePwd, null));
    }

    public void register(Activity activity, String email, String pwd, boolean agree) {
        Map<String, String> params = params();
        params.put("email", email);
        params.put("password", pwd);
        params.put("agree", agree ? "1" : "0");
        // A new account's password is saved according to the server config flag, not a user
        // choice, because registration offers no such box.
        post(DomainConfig.API, "user/register", form(params),
                new LoginAnswer(0, pwd, SdkConfig.getInstance().isPasswordEnabled(), null));
    }

    public void phoneLogin(Context context, String areaCode, String mobile, String pwd, boolean savePwd) {
        Map<String, String> params = phoneParams(areaCode, mobile);
        params.put("password", pwd);
        // Tag 1 marks a phone account, so LoginAnswer saves it but never touches the
        // remembered-user list.
        post(DomainConfig.API, "user/phoneLogin", form(params), new LoginAnswer(1, pwd, savePwd, null));
    }

    /**
     * type "1" for a new account, "3" for a password reset.
     */
    public void sendSmsCode(Context context, String type, String areaCode, String mobile, final SendCodeCallback callback) {
        Map<String, String> params = phoneParams(areaCode, mobile);
        params.put("type", type);
        post(DomainConfig.API, "sms/send", form(params), new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The serial must be sent back with the typed code to verifySmsCode, phoneRegister
                // or resetPhonePassword. accounts is passed on as the raw string.
                callback.onSuccess(data.optString("serial"), data.optString("accounts"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public void verifySmsCode(Context context, String areaCode, String mobile, String serial, String code, RegisterCallback callback) {
        // This only checks the code; no user is logged in and no session changes.
        post(DomainConfig.API, "sms/verify", form(codeParams(areaCode, mobile, serial, code)), registerAnswer(callback));
    }

    public void phoneRegister(Context context, String areaCode, String mobile, String serial, String code, String pwd) {
        Map<String, String> params = codeParams(areaCode, mobile, serial, code);
        params.put("password", pwd);
        // Success here both creates the account and logs it in, through the same path as
        // phoneLogin.
        post(DomainConfig.API, "user/phoneRegister", form(params),
                new LoginAnswer(1, pwd, SdkConfig.getInstance().isPasswordEnabled(), null));
    }

    public void resetPhonePassword(Context context, String areaCode, String mobile, String serial, String code, String pwd,
                                   RegisterCallback callback) {
        Map<String, String> params = codeParams(areaCode, mobile, serial, code);
        params.put("password", pwd);
        // Only the callback hears the result; no login follows a reset.
        post(DomainConfig.API, "user/phoneReset", form(params), registerAnswer(callback));
    }

    public void requestPasswordReset(Context context, String email) {
        Map<String, String> params = params();
        params.put("email", email);
        post(DomainConfig.API, "user/resetPwd", form(params), new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.show(ResUtil.getString("fyos_reset_mail_sent"));
            }

            @Override
            public void onFailure(int code, String msg) {
                // A refusal shows the server's message, or the network error text when the request
                // itself failed.
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * type "101" Google, "102" Facebook; params is the provider's answer, already form-encoded.
     */
    public void thirdLogin(Activity activity, String type, String params) {
        Map<String, String> common = params();
        common.put("type", type);
        // Only the common fields are encoded here; params is appended as given, so it must already
        // be encoded and must not start with "&". For example,
        // "gameId=g&channelId=c&uuid=u&lang=1&type=102" + "&" + params. An empty password and
        // savePwd false make LoginAnswer save a user with no password.
        post(DomainConfig.API, "user/third", form(common) + "&" + params, new LoginAnswer(0, "", false, null));
    }

    public void guestLogin(Activity activity, String uuid) {
        Map<String, String> params = params();
        // params() already holds this key with the same device uuid; this put replaces it in
        // place, so the body carries uuid once.
        params.put("uuid", uuid);
        post(DomainConfig.API, "user/guest", form(params), new LoginAnswer(0, "", false, null));
    }

    /**
     * Logs a saved user in again with its token; a refusal goes to the callback.
     */
    public void tokenLogin(Activity activity, String userId, String token, VipLoginHelper.LoginCallback callback) {
        Map<String, String> params = params();
        params.put("userId", userId);
        params.put("token", token);
        // A non-null failCallback makes a refused token go to the caller instead of to a toast.
        post(DomainConfig.API, "user/token", form(params), new LoginAnswer(0, "", false, callback));
    }

    public void createOrder(Activity activity, OrderParam order, final PayOrderCallback callback) {
        // sessionParams adds the current userId and token, so an order needs the session that
        // LoginAnswer sets.
        Map<String, String> params = sessionParams();
        params.put("goodsId", order.getGoodsId());
        params.put("goodsName", order.getGoodsName());
        params.put("goodsPrice", order.getGoodsPrice());
        params.put("tppUnit", order.getTppUnit());
        params.put("roleId", order.getRoleId());
        params.put("roleName", order.getRoleName());
        params.put("sId", order.getsId());
        params.put("ext", order.getExt());
        post(DomainConfig.API, "order/create", form(params), new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // orderNo and productId come back as "" when the server left them out, because
                // optString defaults to "".
                callback.onSuccess(data.optString("orderNo"), data.optString("productId"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * The server checks the purchase against its order; only a verified purchase is consumed. A
     * refusal reaches the game as a pay status.
     */
    public void verifyPurchase(Activity activity, com.google.pay.OrderParam purchase, final ConsumeCallback callback) {
        // The fully qualified name keeps this purchase type apart from the model OrderParam used
        // by createOrder.
        Map<String, String> params = sessionParams();
        params.put("type", purchase.currBuyType);
        params.put("purchaseData", purchase.purchaseData);
        params.put("signature", purchase.dataSignature);
        post(DomainConfig.API, "order/verify", form(params), new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onConsume();
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.log("verify purchase failed: " + msg);
                // With no pay listener set, a refusal reaches only the log.
                if (FoyoOSSDK.getInstance().getPayListener() != null) {
                    FoyoOSSDK.getInstance().getPayListener().onGpStatus(msg);
                }
            }
        });
    }

    public void uploadCrashInfo(String content, int type) {
        Map<String, String> params = params();
        params.put("content", content);
        params.put("type", String.valueOf(type));
        // Like reportEvent, the outcome is only logged.
        post(DomainConfig.API, "crash/info", form(params), logOnly("crash info"));
    }

    /**
     * The file is deleted once the server has it, so it is sent once.
     */
    public void uploadCrashFile(final File file, String text, int type) {
        Map<String, String> params = params();
        params.put("name", file.getName());
        params.put("text", text);
        params.put("type", String.valueOf(type));
        post(DomainConfig.API, "crash/file", form(params), new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The boolean result of delete is ignored. A failed upload never deletes the file.
                file.delete();
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.log("crash file upload failed: " + msg);
            }
        });
    }

    public HttpDnsService getHttpDnsService() {
        // Created from the SDK's current activity at first use, so that activity must already be
        // set; every later call returns the same service.
        if (httpDnsService == null) {
            Activity activity = FoyoOSSDK.getInstance().getActivity();
            httpDnsService = HttpDns.getService(activity, AppUtil.getConfigValue(activity, "httpdns_account_id"));
        }
        return httpDnsService;
    }

    /**
     * Resolves the API host again with the service's new settings.
     */
    public void refreshHttpDns() {
        // Only the host part of the API domain is looked up; the address this call returns is not
        // used here.
        getHttpDnsService().getIpByHostAsync(AppUtil.getHost(DomainConfig.API.getDomain()));
    }

    /**
     * Ends a login: the user is kept (an email or phone account also in the device's account
     * list, its password only when the user chose to save it), the SDK screens close and the game
     * hears of it; a refusal is shown on the screen, which stays.
     */
    private class LoginAnswer implements Callback {
        /**
         * 0 for email, third-party, guest and token logins, 1 for phone logins; it is stored on
         * the user and decides whether the remembered-user list is touched.
         */
        private final int tag;
        private final String password;
        private final boolean savePwd;
        /**
         * Null means a refusal is shown as a toast.
         */
        private final VipLoginHelper.LoginCallback failCallback;

        LoginAnswer(int tag, String password, boolean savePwd, VipLoginHelper.LoginCallback failCallback) {
            this.tag = tag;
            this.password = password;
            this.savePwd = savePwd;
            this.failCallback = failCallback;
        }

        @Override
        public void onSuccess(JSONObject data) {
            UserInfo user = UserInfo.fromJson(data);
            // Only a user whose isVip() holds goes into the saved accounts; every user, VIP or
            // not, becomes current and gets a session.
            if (user.isVip()) {
                user.setTag(tag);
                user.setRememberPwd(savePwd);
                // The password is set to "" rather than left as it was, so an account saved
                // without the box ticked holds no password.
                user.setPassword(savePwd ? password : "");
                AccountUtil.saveAccount(user);
                // Email login with the box ticked calls rememberUser; with it unticked,
                // removeRememberedUser, so unticking forgets a user remembered earlier. Phone
                // logins (tag 1) do neither.
                if (tag == 0 && savePwd) {
                    AccountUtil.rememberUser(user);
                } else if (tag == 0) {
                    AccountUtil.removeRememberedUser(user);
                }
            }
            AccountUtil.setCurrentUser(user);
            AccountUtil.saveUserInfo(user);
            SessionUtil.set(user.getUserId(), user.getToken());
            // Must come before finishAll: onClose reports a cancel only while loginState is 0, so
            // setting 1 first stops a successful login from also reaching the game as a cancel.
            BaseActivity.loginState = 1;
            ActivityNavigator.getInstance().finishAll();
            // Shown on the game's activity after the SDK screens have closed.
            FoyoOSSDK.getInstance().showFloatView(FoyoOSSDK.getInstance().getActivity());

            LoginRequest request = new LoginRequest();
            request.uid = user.getUserId();
            request.token = user.getToken();
            // For example {"isVisitor":true}; a missing key gives false.
            request.extra = "{\"isVisitor\":" + data.optBoolean("isVisitor") + "}";
            // loginType 1 means an account switch, so the switch listener is told instead of the
            // login listener. If the chosen listener is null, the game hears nothing.
            if (BaseActivity.loginType == 1) {
                if (FoyoOSSDK.getInstance().getSwitchAccountListener() != null) {
                    FoyoOSSDK.getInstance().getSwitchAccountListener().osLoginSuccess(request);
                }
            } else if (FoyoOSSDK.getInstance().getLoginListener() != null) {
                FoyoOSSDK.getInstance().getLoginListener().osLoginSuccess(request);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (failCallback != null) {
                failCallback.onFail();
            } else {
                ToastUtil.show(msg);
            }
        }
    }

    /**
     * Adapts an answer to RegisterCallback, passing on only the message of a refusal and nothing
     * of the data.
     */
    private Callback registerAnswer(final RegisterCallback callback) {
        return new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }
        };
    }

    /**
     * what names the request in both log lines, e.g. "crash info sent" or "crash info failed:
     * <msg>".
     */
    private Callback logOnly(final String what) {
        return new Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtil.debug(what + " sent");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.log(what + " failed: " + msg);
            }
        };
    }

    /**
     * What every request carries.
     */
    private Map<String, String> params() {
        // LinkedHashMap keeps insertion order, so the body lists the common fields first and then
        // each request's own. A later put with the same key replaces the value in its original
        // place.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", ChannelConfig.gameId);
        params.put("channelId", ChannelConfig.channelId);
        params.put("uuid", DeviceUtil.getUuid());
        params.put("lang", String.valueOf(LanguageUtil.getLanguage()));
        return params;
    }

    private Map<String, String> sessionParams() {
        Map<String, String> params = params();
        params.put("userId", SessionUtil.getUserId());
        params.put("token", SessionUtil.getToken());
        return params;
    }

    private Map<String, String> phoneParams(String areaCode, String mobile) {
        Map<String, String> params = params();
        params.put("areaCode", areaCode);
        params.put("mobile", mobile);
        return params;
    }

    private Map<String, String> codeParams(String areaCode, String mobile, String serial, String code) {
        Map<String, String> params = phoneParams(areaCode, mobile);
        params.put("serial", serial);
        params.put("code", code);
        return params;
    }

    /**
     * Keys are written raw and only values are encoded; a null value becomes empty. For example,
     * {"a":"x y","b":null} gives "a=x+y&b=", because URLEncoder turns a space into "+".
     */
    private static String form(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private void post(final DomainConfig domain, final String path, final String body, final Callback callback) {
        // The path is appended directly, so the domain string has to end with the separator, e.g.
        // one ending in "/" followed by "sdk/init".
        final String url = domain.getDomain() + path;
        // Read on the calling thread, before the task is queued.
        final String netError = ResUtil.getString("fyos_net_error");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    JSONObject answer = new JSONObject(send(url, body));
                    // A missing code counts as -1, so an answer without one is a failure.
                    code = answer.optInt("code", -1);
                    msg = answer.optString("msg");
                    data = answer.optJSONObject("data");
                } catch (IOException | JSONException e) {
                    LogUtil.log(url + " failed: " + e);
                    code = -1;
                    msg = netError;
                }
                final int finalCode = code;
                final String finalMsg = msg;
                // Callbacks never receive a null data object.
                final JSONObject finalData = data == null ? new JSONObject() : data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCode == 0) {
                            callback.onSuccess(finalData);
                        } else {
                            callback.onFailure(finalCode, finalMsg);
                        }
                    }
                });
            }
        });
    }

    private static String send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 seconds to connect and 10 seconds between reads, so one stalled request can hold
            // the single worker for at least that long.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read, so a JSON refusal body is still
            // parsed. A null stream becomes "", which then fails as JSON and ends up as code -1.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : AppUtil.readStream(in);
        } finally {
            // Disconnect runs in finally, so the connection is released on every path, including a
            // write or read that throws.
            connection.disconnect();
        }
    }

    private static class Holder {
        private static AccountApi instance = new AccountApi();
    }
}

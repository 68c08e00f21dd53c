/*
 * Single process-wide entry point that a game calls for setup, login, logout, payment and
 * lifecycle forwarding. It holds the game's activity and the callback listeners, which other SDK
 * parts read back through the getters. init stores the activity that login, pay and upgrade post
 * their work onto, loads ids from manifest meta-data into ChannelConfig, picks the pay channel,
 * starts the permission check and defers postInit by one second on the main looper. login picks
 * the full login screen, the quick-login screen or a silent token login from the last saved user,
 * while logout and onDestory clear the session. The host activity's resume, pause, result and
 * permission callbacks are forwarded here to drive the float view, permission rechecks and the
 * login or pay plugin.
 */
package com.melretec.ossdk.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSLogoutListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.login.FacebookLogin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.login.VipLoginHelper;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.OrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.BaseActivity;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ChannelConfig;
import com.melretec.ossdk.agent.util.DeviceUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.SessionUtil;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.pay.GooglePay;
import com.melretec.ossdk.agent.pay.PayChannel;
import com.melretec.ossdk.agent.permission.PermissionManager;
import com.melretec.ossdk.agent.widget.FloatView;
import com.melretec.ossdk.agent.api.AccountApi;

public class FoyoOSSDK {
    private OSLoginListener loginListener;
    private OSLogoutListener logoutListener;
    private OSPayListener payListener;
    private OSInitStatusListener initStatusListener;
    private OSSwitchAccountListener switchAccountListener;
    private OSBindingListener bindingListener;
    private OSCrashInfoListener crashInfoListener;
    /**
     * Set by upgrade after it opens the bind view; getBindingListener resets it, so a second read
     * before the next upgrade yields null.
     */
    private boolean bindingPending;
    private Activity activity;
    private FloatView floatView;
    /**
     * Wall-clock millis of the last login that passed the two-second guard; the initial 0 lets the
     * first call through.
     */
    private long lastLoginTime;
    private boolean permissionRequested = false;


    /**
     * Holder idiom: class initialization creates the instance on the first getInstance call, and
     * the JVM runs that initialization once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static FoyoOSSDK instance = new FoyoOSSDK();
    }

    /**
     * Set to GooglePay on the first init and kept across later inits; pay, onActivityResult and
     * onDestory all go through it.
     */
    private PayChannel payManager;

    private FoyoOSSDK() {
        this.lastLoginTime = 0;
        this.bindingPending = false;
    }

    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread; init's
     * deferred postInit goes through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public static FoyoOSSDK getInstance() {
        return InstanceHolder.instance;
    }

    public OSCrashInfoListener getCrashInfoListener() {
        return crashInfoListener;
    }

    public void setCrashInfoListener(OSCrashInfoListener crashInfoListener) {
        this.crashInfoListener = crashInfoListener;
    }

    // hands out the binding listener only once after an upgrade was started
    public OSBindingListener getBindingListener() {
        if (this.bindingPending) {
            this.bindingPending = false;
            return this.bindingListener;
        }
        return null;
    }

    public void setBindingListener(OSBindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    /**
     * Runs on the UI thread because it shows the bind view, and does nothing if init never stored
     * an activity. A logged-in user gets the bind view and arms bindingPending; otherwise the
     * binding listener, if set, gets bindFailed at once.
     */
    public void upgrade() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AccountUtil.isLoggedIn()) {
                        FoyoOSSDK.this.getFloatView().showBindView(false);
                        FoyoOSSDK.this.bindingPending = true;
                    } else if (bindingListener != null) {
                        bindingListener.bindFailed("please  login");
                    }

                }
            });

        }
    }

    public String getDeviceUuid() {

        return DeviceUtil.getUuid();
    }

    public OSSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(OSSwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public OSInitStatusListener getInitStatusListener() {
        return initStatusListener;
    }

    public void setInitStatusListener(OSInitStatusListener initStatusListener) {
        this.initStatusListener = initStatusListener;
    }

    public void setLoginListener(OSLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLogoutListener(OSLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setPayListener(OSPayListener payListener) {
        this.payListener = payListener;
    }

    public OSLoginListener getLoginListener() {
        return this.loginListener;
    }

    public OSLogoutListener getLogoutListener() {
        return this.logoutListener;
    }

    public OSPayListener getPayListener() {
        return this.payListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void init(Activity activity) {
        Log.i("OSSDK", "init");
        this.activity = activity;
        // Clears the ready flag first, then reads the game and channel ids from manifest meta-data
        // as strings.
        ChannelConfig.ready = false;
        ChannelConfig.gameId = AppUtil.getMetaData(this.activity, "melretec_game_id") + "";
        ChannelConfig.channelId = AppUtil.getMetaData(this.activity, "melretec_channel_id") + "";
        // A game id of "0" counts as unconfigured: status 3 goes to the init status listener, but
        // init still carries on with the remaining steps.
        if ("0".equals(ChannelConfig.gameId)) {
            LogUtil.log("please config  melretec game id!");
            this.initStatusCallback(3, "foyo game id is empty!please check config");
        }
        AccountApi.getInstance().reportEvent("101", null, 0);
        // Only the first init assigns the pay channel, so repeated init calls keep the same
        // instance.
        if (payManager == null) {
            payManager = GooglePay.getInstance();
        }
        requestPermission();
        AccountApi.getInstance().requestInit();
        // postInit is queued on the main looper one second after requestInit was issued, and
        // receives the activity stored above.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AccountApi.getInstance().postInit(FoyoOSSDK.this.activity);
            }
        }, 1000);
    }

    /**
     * A positive delay uses postDelayed; zero or a negative delay posts straight to the queue,
     * which still runs the runnable later, not inline.
     */
    public void runOnMainThread(Runnable runnable, long delay) {
        if (mainHandler != null && delay > 0) {
            mainHandler.postDelayed(runnable, delay);
        } else if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public FloatView getFloatView() {
        return this.floatView;
    }

    /**
     * Forwards to the init status listener if one is set; with none, the status is dropped.
     */
    public void initStatusCallback(int status, String message) {
        if (this.getInitStatusListener() != null) {
            this.getInitStatusListener().callbackStatus(status, message);
        }
    }

    /**
     * Opens the login screen with type 1 directly, skipping the init check, the throttle and the
     * saved-user logic that login applies.
     */
    public void switchAccount(Activity activity) {
        this.goLogin(activity, 1, false);
    }

    /**
     * The work runs on the UI thread of the activity stored by init, while the activity passed in
     * is the one used to start the login screens.
     */
    public void login(final Activity activity) {
        Log.i("OSSDK", "login");
        BaseActivity.loginState = 0;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fails at once through the login listener when SdkConfig is not initialized; this
                // check comes before the throttle, so a failed call does not use up the two-second
                // window.
                if (!SdkConfig.getInstance().isInitialized()) {
                    if (FoyoOSSDK.this.getLoginListener() != null) {
                        FoyoOSSDK.this.getLoginListener().osLoginFail("Failed to initialize the interface，please  wait a later");
                    }
                    return;
                }
                // ignore repeated login calls within two seconds
                if (System.currentTimeMillis() - lastLoginTime <= 2000) {
                    return;
                }
                lastLoginTime = System.currentTimeMillis();
                final UserInfo userInfo = AccountUtil.getLastUser();
                // With no saved user the full login screen opens with type 0.
                if (userInfo == null) {
                    FoyoOSSDK.this.goLogin(activity, 0, false);
                    return;
                }
                // A VIP user goes to quick login only if the password was remembered and the saved
                // password is non-empty, otherwise to the full login screen; non-VIP users fall
                // through to the token login below.
                if (userInfo.isVip()) {
                    if (!userInfo.isRememberPwd() || AccountUtil.getSavedPassword().isEmpty()) {
                        FoyoOSSDK.this.goLogin(activity, 0, false);
                        return;
                    } else {
                        OSQuickLoginActivity.start(activity, 0, false);
                        return;
                    }
                }
                // Silent login with the saved id, token and nickname; only onFail is handled here,
                // and a failed token login falls back to the full login screen.
                VipLoginHelper.getInstance().login(FoyoOSSDK.this.activity, userInfo.getUserId(), userInfo.getToken(), userInfo.getNickName(), new VipLoginHelper.LoginCallback() {
                    @Override
                    public void onFail() {
                        FoyoOSSDK.this.goLogin(activity, 0, false);
                    }
                });

            }
        });
    }

    /**
     * login passes type 0 and switchAccount passes type 1; all three arguments go unchanged to
     * OS3LoginActivity.start.
     */
    public void goLogin(Activity activity, int type, boolean justVisitorToSwitch) {
        Log.i("OSSDK", "goLogin");
        OS3LoginActivity.start(activity, type, justVisitorToSwitch);
    }

    /**
     * With no current user it only reports success. Otherwise it signs out of the plugin chosen by
     * ChannelConfig.platformType (50 for GooglePlugin, 51 for FacebookLogin, no sign-out for other
     * values), clears the current user, hides the float view, reports success and then clears the
     * session, in that order.
     */
    public void logout() {
        Log.i("OSSDK", "ossdk logout");
        BaseActivity.loginState = 0;
        if (AccountUtil.getCurrentUser() == null) {
            OSLogoutListener osLogoutListener = this.getLogoutListener();
            if (osLogoutListener != null) {
                osLogoutListener.LogoutSuccess();
            }

            return;
        }

        switch (ChannelConfig.platformType) {
            case 50:
                GooglePlugin googlePlugin = GooglePlugin.getInstance();
                if (googlePlugin != null) {
                    googlePlugin.signOut(null);
                }
                break;
            case 51:
                FacebookLogin facebookLogin = FacebookLogin.getInstance();
                if (facebookLogin != null) {
                    facebookLogin.logout();
                }
                break;
            default:
                break;
        }

        AccountUtil.setCurrentUser(null);
        if (floatView != null) {
            floatView.hide();
        }
        OSLogoutListener osLogoutListener = this.getLogoutListener();
        if (osLogoutListener != null) {
            osLogoutListener.LogoutSuccess();
        }
        SessionUtil.clear();
    }

    /**
     * The purchase runs on the UI thread of the activity stored by init; with no activity nothing
     * happens, and this method calls no listener itself.
     */
    public void pay(final OrderParam order) {
        Log.i("OSSDK", "pay");
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payManager.purchase(order);
                }
            });
        }
    }

    public void switchLanguage(int type) {
        Log.i("OSSDK", "switchLanguage = " + type);
        LanguageUtil.setLanguage(type);
    }

    public void setDebug(boolean enabled) {
        ChannelConfig.debug = enabled;
    }

    /**
     * Routes by platformType: 50 goes to GooglePlugin and 51 to FacebookLogin, and both then
     * return false; 53 returns the pay channel's own result. Any other type, or a missing plugin
     * instance, returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OSSDKrequestCode", "requestCode = " + requestCode + "       resultCode = " + resultCode);
        Log.i("OSSDK", "onActivityResult");

        if (GooglePlugin.getInstance() != null && ChannelConfig.platformType == 50) {
            GooglePlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (FacebookLogin.getInstance() != null && ChannelConfig.platformType == 51) {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (payManager != null && ChannelConfig.platformType == 53) {
            return payManager.onActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
        return false;
    }

    public void onCreate(Activity activity) {

    }

    /**
     * Re-runs the permission check only when PermissionManager reports that its settings screen
     * was opened, then tries to show the float view.
     */
    public void onResume(Activity activity) {
        Log.i("OSSDK", "onResume");
        if (PermissionManager.getInstance().isSettingsOpened()) {
            requestPermission();
        }
        showFloatView(activity);
    }

    /**
     * Run on resume and when a login succeeds: a login by token opens no screen, so no resume
     * follows it.
     */
    public void showFloatView(Activity activity) {
        if (AccountUtil.getCurrentUser() == null) {
            return;
        }
        // The float view is built lazily with the game's activity and not at all for a logged-out
        // user. It is shown only when floating is enabled.
        if (floatView == null || !floatView.isShowing()) {
            if (floatView == null) {
                floatView = new FloatView(activity);
            }
            // A disabled flag leaves the newly built view hidden; since isShowing then stays
            // false, every later call checks the flag again.
            if (SdkConfig.getInstance().isFloatingEnabled()) {
                floatView.show();
            }
        }
    }

    /**
     * Must be forwarded from the host activity's callback so PermissionManager can finish the
     * check that requestPermission started.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestPermission() {
        permissionRequested = true;
        PermissionManager.getInstance().startChecking();
    }

    /**
     * Hides the float view but keeps it; onResume shows it again through showFloatView.
     */
    public void onPause(Activity activity) {
        Log.i("OSSDK", "onPause");
        if (floatView != null) {
            floatView.hide();
        }
    }

    /**
     * Destroys and drops the float view so the next showFloatView builds a new one, shuts down the
     * pay channel only if it reports itself available, and clears the session.
     */
    synchronized public void onDestory() {
        Log.i("OSSDK", "onDestory");
        if (floatView != null) {
            floatView.destroy();
            floatView = null;
        }
        if (payManager != null && payManager.isAvailable()) {
            payManager.onDestroy(activity);
        }

        SessionUtil.clear();

    }


    /**
     * Maps role info type 10, 11 and 12 to event codes 108, 107 and 109. A null role info returns
     * before any report, while an unknown type is logged and still reported with the empty code.
     */
    public void submitData(FyosRoleInfo roleInfo) {
        Log.i("OSSDK", "submitData = " + (roleInfo == null ? "null" : String.valueOf(roleInfo.type)));
        if (roleInfo == null) {
            Log.e("OSSDK", "submitData : roleInfo is null");
            return;
        }
        String eventCode = "";
        switch (roleInfo.type) {
            case 10:
                eventCode = "108";
                break;
            case 11:
                eventCode = "107";
                break;
            case 12:
                eventCode = "109";
                break;
            default:
                Log.e("OSSDK", "submit data type incorrect");
                break;
        }
        AccountApi.getInstance().reportEvent(eventCode, roleInfo, 0);
    }
}

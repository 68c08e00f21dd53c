/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. The page can switch
 * account, open links, close the hosting dialog, read language and area-code data, push updated
 * user data and report binding results. setActivity and setDialog must be called before the page
 * uses the bridge. Actions that need the activity log and do nothing when it is null, and
 * dismissDialog closes the stored dialog after an action succeeds.
 */
package com.melretec.ossdk.agent.jsbridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {

    public Activity activity;
    private Dialog dialog;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Switch account hosted web
     */
    @JavascriptInterface
    public void js_switchAccount() {
        Log.e("OSSDK-OSJs", "switchAccount");
        if (activity == null) {
            Log.e("OSSDK-OSJs", "switchAccount activity is null !");
        } else {
            FoyoOSSDK.getInstance().switchAccount(activity);
            dismissDialog();
        }
    }

    /**
     * Does nothing when no dialog was set or the dialog is already hidden, so the page may call
     * js_closeFloatView repeatedly.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Open web url
     *
     * @param url url
     */
    @JavascriptInterface
    public void js_openOtherWebPage(String url) {
        if (TextUtils.isEmpty(url) || url == null) {
            Log.e("OSSDK-OSJs", "openOtherWebPage url is null !");
        } else {
            if (activity == null) {
                Log.e("OSSDK-OSJs", "openOtherWebPage activity is null !");
            } else {
                // Any non-empty string is parsed as-is and sent as an ACTION_VIEW intent, so the
                // system picks the app that handles its scheme.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                dismissDialog();
            }
        }
    }

    /**
     * Close float view
     */
    @JavascriptInterface
    public void js_closeFloatView() {
        dismissDialog();
    }

    /**
     * Get language setting
     *
     * @return language
     */
    @JavascriptInterface
    public String js_getLanguageSetting() {
        // String.valueOf turns whatever LanguageUtil returns into the text the page receives.
        return String.valueOf(LanguageUtil.getLanguage());
    }

    /**
     * Get phone area code json data
     *
     * @return json
     */
    @JavascriptInterface
    public String js_getAreaCodeJson() {
        return SdkConfig.getInstance().getAreaCodeJson();
    }

    /**
     * Update user info
     *
     * @param userinfo userinfo
     */
    @JavascriptInterface
    public void js_updateUserInfo(String userinfo) {
        // The payload carries token and password, so it is not logged
        Log.i(">>>", "js_updateUserInfo");
        JSONObject jsonObject = null;
        try {
            // Malformed JSON leaves jsonObject null, and the method then returns without touching
            // the current user.
            jsonObject = new JSONObject(userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }

        // The opt getters never throw. Missing keys give 0 for unionid and an empty string for the
        // text fields, and these overwrite the stored values.
        UserInfo user = AccountUtil.getCurrentUser();
        // Unionid
        user.setUnionid(jsonObject.optInt("unionid"));
        // Token
        user.setToken(jsonObject.optString("token"));
        // Email
        user.setEmail(jsonObject.optString("email"));
        // Phone AreaCode
        user.setAreaCode(jsonObject.optString("phone_code"));
        // Phone Number
        user.setPhoneNum(jsonObject.optString("mobile"));

        // password
        String password = jsonObject.optString("password");
        // An absent password gives an empty string, which decodes to no bytes and stores an empty
        // password.
        byte[] decode = Base64.decode(password, Base64.DEFAULT);
        String str = "";
        try {
            str = new String(decode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        user.setPassword(str);

        // saveAccount is called before upgradeType sets the tag, while setCurrentUser and
        // saveUserInfo below run after it.
        AccountUtil.saveAccount(user);

        String upgradeType = jsonObject.optString("upgradeType");
        // Only "1" and "2" change the tag, to 1 and 0; any other value keeps the current user's
        // tag.
        if ("1".equals(upgradeType)) {
            user.setTag(1);
        } else if ("2".equals(upgradeType)) {
            user.setTag(0);
        }

        AccountUtil.setCurrentUser(user);
        AccountUtil.saveUserInfo(user);
    }

    /**
     * Binding email phone number status
     *
     * @param status status
     */
    @JavascriptInterface
    public void js_bindStatus(String status) {
        OSBindingListener bindingListener = FoyoOSSDK.getInstance().getBindingListener();
        if (bindingListener != null) {
            // Status strings map as "0" to success, "1" to failure and "2" to cancellation. Other
            // values, and a missing listener, are ignored.
            if ("0".equals(status)) {
                bindingListener.bindSuccess();
            } else if ("1".equals(status)) {
                bindingListener.bindFailed("bind Failed");
            } else if ("2".equals(status)) {
                bindingListener.bindFailed("cancel bind");
            }
        }
    }

}

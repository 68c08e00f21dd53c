/*
 * Wraps Facebook login as a singleton that is built on the first getInstance call. The constructor
 * registers one callback on the shared LoginManager. login() refreshes the activity from FoyoOSSDK
 * and starts the public_profile read-permission flow. The host must forward onActivityResult so
 * the CallbackManager can deliver the outcome. On success the user id and access token go to
 * AccountApi.thirdLogin with type "102"; cancel and errors are only logged. initSdk is static and
 * separate from the instance: it sets the app id and activates app events.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class FacebookLogin {

    private CallbackManager callbackManager;
    private Activity activity;
    /**
     * Builds "userid=...&token=..." with both values UTF-8 URL-encoded. If encoding throws, params
     * stays empty and thirdLogin is still called. The activity passed is the one stored by the
     * last login() call.
     */
    public void sendLoginResult(String userId, String token) {
        String params = "";
        try {
            params = "userid=" + URLEncoder.encode(userId, "UTF-8")
            + "&token=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AccountApi.getInstance().thirdLogin(activity, "102", params);
    }

    public void sendError(String error) {
        LogUtil.log(error);
    }


    public static FacebookLogin getInstance() {
        return Holder.instance;
    }

    /**
     * Registering here attaches the callback once, when the singleton is first built, and reuses
     * it for every later login.
     */
    private FacebookLogin() {
        registerCallback();
    }

    private void refreshActivity(){
        activity = FoyoOSSDK.getInstance().getActivity();
    }

    public static void initSdk(Application application, String app_id) {
        FacebookSdk.setApplicationId(app_id);
        AppEventsLogger.activateApp(application);
    }

    private void registerCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            handleResult(result);
        }

        public void handleResult(LoginResult result) {
            final AccessToken accessToken = result.getAccessToken();
            String userId = accessToken.getUserId();
            String token = accessToken.getToken();
            sendLoginResult(userId, token);
        }

        @Override
        public void onCancel() {
            sendError("cancel");
        }

        @Override
        public void onError(FacebookException error) {
            sendError("facebook login onError:" + error.toString());
        }
        });
    }

    public void login(){
        // The activity is re-read before each login so that the flow starts from the current game
        // activity and the result is posted with it.
        refreshActivity();
        LoginManager loginManager = LoginManager.getInstance();
        DefaultAudience defaultAudience = loginManager.getDefaultAudience();
        loginManager.setDefaultAudience(defaultAudience);
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OSSDK","requestCode = " + requestCode);
        Log.i("OSSDK","resultCode = " + resultCode);
        // Routes the result to the callback registered in the constructor, which then runs
        // onSuccess, onCancel or onError.
        if(callbackManager!=null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

    }
    public void logout(){
        LoginManager loginManager = LoginManager.getInstance();
        // Clears only the Facebook session; nothing is sent to AccountApi.
        loginManager.logOut();
    }

    public static class Holder{
        public static FacebookLogin instance = new FacebookLogin();
    }
}

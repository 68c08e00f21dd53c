/*
 * Runs Google Sign-In as a singleton and forwards the signed-in account to the account backend.
 * signIn reads google_client_id from config, rebuilds the client for the current SDK activity with
 * an ID token and email requested, and launches the sign-in screen with request code 9002. The
 * host must pass onActivityResult through, and only that code is handled. The returned account is
 * copied into GoogleUserInfo, and its id and idToken are sent URL-encoded through
 * AccountApi.thirdLogin with type "101". signOut does anything only after signIn has built a
 * client.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GooglePlugin {

    private GoogleSignInClient signInClient;
    private Activity activity;
    private GooglePlugin() {

    }

    public static GooglePlugin getInstance() {
        return GooglePlugin.Holder.instance;
    }

    /**
     * Stores the activity that both launches sign-in and is passed with the login result, and
     * replaces any earlier client. requestIdToken(clientId) makes the returned account carry an ID
     * token issued for that client id.
     */
    private void initClient(Activity activity, String clientId){
        this.activity = activity;
       signInClient = GoogleSignIn.getClient(
       activity, new GoogleSignInOptions
       .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
       .requestIdToken(clientId)
       .requestEmail()
       .build());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Parses the outcome from the returned intent; a failure only surfaces as ApiException
            // when handleSignInResult reads the task.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            log("requestCode != RC_SIGN_IN  requestCode = " + requestCode);
        }
    }

    private static final int RC_SIGN_IN = 9002;
    /**
     * Synchronized on the singleton, so concurrent calls run one after another instead of
     * interleaving the client rebuild and the launch.
     */
    public synchronized void signIn(){
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        String clientId = AppUtil.getConfigValue(activity,"google_client_id");
        // An empty config value stops here before any client is built, so no sign-in screen opens
        // and no login request is sent.
        if("".equals(clientId)){
            LogUtil.log("google login param init failed");
            return;
        }
        initClient(activity, clientId);

        Intent signInIntent = signInClient.getSignInIntent();
        if(this.activity != null){
            this.activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }


    public interface SignOutCallback{
        void onSignedOut();
    }
    public void signOut(final SignOutCallback callback) {
        // Before the first signIn there is no client, so the call returns without invoking the
        // callback.
        if (signInClient != null){
            signInClient.signOut()
           .addOnCompleteListener(new OnCompleteListener<Void>() {
           @Override public void onComplete(@NonNull Task<Void> task) {
               if(callback != null) {
                   callback.onSignedOut();
               }
           }
           });
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            // getResult throws ApiException when sign-in did not succeed. It is caught below and
            // only logged, so no login request is sent.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            GoogleUserInfo info = new GoogleUserInfo();

            info.displayName = account.getDisplayName();
            info.email = account.getEmail();
            info.familyName = account.getFamilyName();
            info.givenName = account.getGivenName();

            info.id = account.getId();
            info.idToken = account.getIdToken();
            info.serverAuthCode = account.getServerAuthCode();
            info.photoUrl = account.getPhotoUrl();
            // Of these fields, only id and idToken reach the backend.
            sendUserInfo(info);


        } catch (ApiException e) {
            e.printStackTrace();
            log(e.toString());
        }
    }

    public void sendUserInfo(GoogleUserInfo info) {
        String params = "";
        try {
            // Both values are UTF-8 URL-encoded into "id=...&idToken=...". If encoding throws,
            // params stays empty and thirdLogin is still called.
            params = "id="+ URLEncoder.encode(info.id, "UTF-8")
            + "&idToken="+ URLEncoder.encode(info.idToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AccountApi.getInstance().thirdLogin(activity, "101", params);
    }

    public void log(String log) {
        LogUtil.log(log);
    }


    /**
     * Non-static inner class, so each instance holds a reference to the plugin. type and name are
     * not set by handleSignInResult.
     */
    public class GoogleUserInfo implements Serializable {
        public String type;
        public String name;
        public String displayName;
        public String email;
        public String familyName;
        public String givenName;
        public String id;
        public String idToken;
        public String serverAuthCode;
        public Uri photoUrl;

        @Override
        public String toString() {
            return "GoogleUserInfo{"
            + "displayName='" + displayName + '\''
            + ", email='" + email + '\''
            + ", familyName='" + familyName + '\''
            + ", givenName='" + givenName + '\''
            + ", id='" + id + '\''
            + ", idToken='" + idToken + '\''
            + ", serverAuthCode='" + serverAuthCode + '\''
            + ", photoUrl='" + photoUrl + '\'' +
            '}';
        }
    }

    public static class Holder{
        public static GooglePlugin instance = new GooglePlugin();
    }
}

// Stand-in for the Facebook SDK's login manager: starts the login screen for a result and turns
// that result into a call on the callback registered with the CallbackManager the host forwards to.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    /** Action of the login intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Request code the login screen is started with. */
    public static final int REQUEST_CODE = 64206;
    /** Extras: the requested permissions (string array list) on the login intent. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of a RESULT_OK result. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
            new HashMap<CallbackManager, FacebookCallback<LoginResult>>();
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * The token of the last successful login, null before one and after logOut.
     */
    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts the login screen through this custom action, with the settings as extras. The
        // Facebook SDK instead starts its own FacebookActivity.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        intent.putExtra("audience", defaultAudience.name());
        intent.putExtra("behavior", loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        currentAccessToken = null;
    }

    /**
     * Called by the CallbackManager. Only REQUEST_CODE is handled: RESULT_OK with user id and
     * token gives onSuccess, RESULT_CANCELED onCancel, anything else onError.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return true;
        }
        // The user id and token are read straight from plain extras. The Facebook SDK gets them
        // from its own login result.
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            currentAccessToken = new AccessToken(userId, token);
            callback.onSuccess(new LoginResult(currentAccessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("login failed, result code " + resultCode));
        }
        return true;
    }
}

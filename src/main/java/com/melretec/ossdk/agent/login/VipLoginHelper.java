/*
 * Singleton that replays a saved login. It resets loginType to a plain login, then hands the saved
 * user id and token to AccountApi.tokenLogin, whose success path is the same as for any other
 * login.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.ui.BaseActivity;
import com.melretec.ossdk.agent.util.LogUtil;

/**
 * Logs the last user in again with the saved token, without a screen.
 */
public class VipLoginHelper {

    public interface LoginCallback {
        void onFail();
    }

    private VipLoginHelper() {
    }

    public static VipLoginHelper getInstance() {
        return Holder.instance;
    }

    /**
     * A plain login, never a switch: the result goes to the login listener. A refused token goes
     * to the callback.
     */
    public void login(Activity activity, String userId, String token, String nickName, LoginCallback callback) {
        LogUtil.log("login again as " + nickName);
        // Set before the request, because LoginAnswer reads loginType when the answer arrives to
        // choose which listener to tell.
        BaseActivity.loginType = 0;
        AccountApi.getInstance().tokenLogin(activity, userId, token, callback);
    }

    private static class Holder {
        private static VipLoginHelper instance = new VipLoginHelper();
    }
}

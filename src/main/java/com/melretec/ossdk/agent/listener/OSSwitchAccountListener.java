/*
 * The same callbacks as the login listener, used in its place while loginType is 1, an account
 * switch.
 */
package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

public interface OSSwitchAccountListener {
    void osLoginSuccess(LoginRequest loginRequest);

    void osLoginFail(String errorMessage);

    void osLoginCancel();
}

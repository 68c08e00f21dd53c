/*
 * Forgotten-password screen: it takes an email address, checks that it is present and well formed,
 * and asks AccountApi to send a reset for it, at most once every four seconds. Back finishes only
 * this screen; close hides the keyboard and asks ActivityNavigator to finish all screens.
 */
package com.melretec.ossdk.agent.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ToastUtil;

public class OSForgetPasswordActivity extends BaseActivity {
    /**
     * Zero by default, so the first valid tap always sends.
     */
    private long lastSendTime;
    private EditText accountInput;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutId("fyos_activity_foget_pwd"));
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        accountInput = (EditText) findViewById(viewId("et_account"));
    }

    private void setupListeners() {
        findViewById(viewId("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(viewId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                ActivityNavigator.getInstance().finishAll();
            }
        });

        findViewById(viewId("btn_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString().trim();
                // Unlike the login and register screens, an empty account gets its own
                // fyos_account_is_empty message before the email check.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(getString(stringId("fyos_account_is_empty")));
                } else if (!AppUtil.isEmail(account)) {
                    ToastUtil.show(getString(stringId("fyos_account_is_not_email")));
                } else if (System.currentTimeMillis() - lastSendTime > 4000) {
                    // Ignore repeated requests within four seconds
                    lastSendTime = System.currentTimeMillis();
                    // Worked example: after a send at t, taps up to t + 4000 ms do nothing and
                    // show no message; a tap at t + 4001 ms sends again and restarts the window.
                    AccountApi.getInstance().requestPasswordReset(context, account);
                }
            }
        });
    }
}

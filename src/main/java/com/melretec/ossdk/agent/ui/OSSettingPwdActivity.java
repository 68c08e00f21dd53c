/*
 * Final step of the phone flow. It reads the area code, number, serial and SMS code put on the
 * intent by the earlier screen, checks the new password locally, and then calls AccountApi. With
 * fromType 1 it registers the account; any other value resets the password, after which a success
 * toast is shown and only this screen closes. A failed reset shows the message it was given and
 * keeps the screen open for another try.
 */
package com.melretec.ossdk.agent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.util.AppUtil;

/**
 * Last step after the SMS check: fromType 1 registers the phone account with the password,
 * otherwise the phone account's password is reset.
 */
public class OSSettingPwdActivity extends BaseActivity {
    private EditText pwdInput;
    /**
     * Read once in onCreate and then used for both the title and the choice of call in confirm.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutId("fyos_activity_setting_pwd"));
        // A missing extra gives 0, so a screen started without fromType resets a password.
        fromType = getIntent().getIntExtra("fromType", 0);
        pwdInput = (EditText) findViewById(viewId("et_pwd"));
        ((TextView) findViewById(viewId("tv_title"))).setText(
                stringId(fromType == 1 ? "fyos_vip_add" : "fyos_find_pwd_by_phone_num"));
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
        findViewById(viewId("btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
    }

    private void confirm() {
        // Trimmed first, so leading and trailing spaces are dropped before validation. For
        // example, "  abc123 " becomes "abc123" and passes, while "abc 123" still fails on its
        // inner space.
        String pwd = pwdInput.getText().toString().trim();
        if (!AppUtil.isValidPassword(pwd)) {
            showResMessage("fyos_input_correct_pwd");
            return;
        }
        // Extras that the earlier step did not put on the intent come back null and are passed to
        // AccountApi as null.
        String areaCode = getIntent().getStringExtra("areaCode");
        String mobile = getIntent().getStringExtra("mobile");
        String serial = getIntent().getStringExtra("serial");
        String smsCode = getIntent().getStringExtra("smscode");
        if (fromType == 1) {
            // Logs in and closes the SDK screens when it succeeds.
            AccountApi.getInstance().phoneRegister(context, areaCode, mobile, serial, smsCode, pwd);
            return;
        }
        AccountApi.getInstance().resetPhonePassword(context, areaCode, mobile, serial, smsCode, pwd,
                new AccountApi.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        showResMessage("fyos_reset_pwd_success");
                        // Finishes only this screen, so the user returns to the one below it
                        // rather than leaving the SDK.
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Shows the failure text as given, not a resource, and keeps the typed
                        // password in place.
                        showMessage(msg);
                    }
                });
    }
}

/*
 * Gives the user a choice of two password recovery paths. Each button starts the next screen and
 * passes on the shared loginType, while this screen stays open under it. The back arrow closes
 * only this screen, and the close icon finishes every SDK screen through ActivityNavigator.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melretec.ossdk.agent.manager.ActivityNavigator;

/**
 * Lets the user reset the password by email or by phone.
 */
public class OSSelectRecoveryModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutId("fyos_activity_select_recovery"));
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
                // Hides the keyboard before finishing every screen, so that it does not stay up
                // over the game.
                ActivityNavigator.getInstance().finishAll();
            }
        });
        findViewById(viewId("btn_email_recovery")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the phone button, this intent carries no fromType.
                Intent intent = new Intent(context, OSForgetPasswordActivity.class);
                // Passing loginType as an extra makes BaseActivity.onCreate on the next screen set
                // the same value again rather than depend on it staying unchanged.
                intent.putExtra("loginType", BaseActivity.loginType);
                startActivity(intent);
            }
        });
        findViewById(viewId("btn_phone_recovery")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromType 0 makes the phone screen a password reset.
                Intent intent = new Intent(context, OSPhoneRegisterActivity.class);
                // Sent explicitly, like the email path, so both screens start with the same login
                // type.
                intent.putExtra("loginType", BaseActivity.loginType);
                intent.putExtra("fromType", 0);
                startActivity(intent);
            }
        });
    }
}

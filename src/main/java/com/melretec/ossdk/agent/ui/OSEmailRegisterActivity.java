/*
 * Email registration screen. onCreate reads the required fromType2 extra, binds the views, wires
 * the listeners and then fills the agreement text, checkbox and phone-register button from
 * SdkConfig. The register button strips spaces from the account and checks for an email address, a
 * 6 to 20 character password and a ticked agreement. Accepted taps, at most one per two seconds,
 * report an event and call AccountApi.register. The phone-register button either moves on to phone
 * registration or just closes this screen, depending on fromType.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ResUtil;
import com.melretec.ossdk.agent.util.ToastUtil;

public class OSEmailRegisterActivity extends BaseActivity {
    private EditText accountInput;
    private CheckBox agreementCheck;
    private EditText pwdInput;
    private Button phoneRegisterButton;
    /**
     * Starts false here, unlike the login screen. The first tap on the eye icon therefore sets the
     * masked password type and this field to true; the tap after that reveals the text.
     */
    private boolean pwdVisible = false;
    private ImageView showPwdIcon;
    private TextView agreementText;
    /**
     * Zero by default, so the first valid tap always registers.
     */
    private long lastRegisterClickTime;
    private int fromType;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResUtil.getLayoutId("fyos_activity_email_register"));
        // The fromType2 extra must be present, since it is cast to Integer and unboxed with no
        // default. The email login screen sends 2.
        fromType = (Integer) getIntent().getExtras().get("fromType2");
        bindViews();
        setupListeners();
        // Runs after bindViews, because it fills the fields bindViews set.
        refreshViews();
    }

    private void refreshViews() {
        String agreementRaw = getString(ResUtil.getStringId("fyos_need_agreement"));
        SpannableString spannable = new SpannableString(agreementRaw);
        // Highlight the text between the first and last character
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 1, agreementRaw.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannable);

        accountInput.setHint(SdkConfig.getInstance().getAreaCodeHint());
        agreementCheck.setChecked(SdkConfig.getInstance().isAgreed());
        // Phone registration is offered only when SdkConfig enables mobile, the same flag the
        // login screens check.
        phoneRegisterButton.setVisibility(SdkConfig.getInstance().isMobileEnabled() ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        accountInput = (EditText) findViewById(viewId("et_account"));
        pwdInput = (EditText) findViewById(viewId("et_pwd"));
        agreementCheck = (CheckBox) findViewById(viewId("cb_register_agreement"));
        showPwdIcon = (ImageView) findViewById(viewId("iv_show_pwd"));
        agreementText = (TextView) findViewById(viewId("tv_agreement"));
        phoneRegisterButton = (Button) findViewById(viewId("btn_phone_register"));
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
        findViewById(viewId("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString().trim().replace(" ", "");
                String pwd = pwdInput.getText().toString().trim();
                if (!AppUtil.isEmail(account) || TextUtils.isEmpty(account)) {
                    ToastUtil.show(getString(stringId("fyos_account_is_not_email")));
                } else {
                    int pwdLength = pwd.length();
                    // The length bounds are inclusive and counted after trimming: 5 or 21
                    // characters are rejected, while 6 and 20 pass.
                    if (TextUtils.isEmpty(pwd) || pwdLength < 6 || pwdLength > 20) {
                        ToastUtil.show(getString(stringId("fyos_input_correct_pwd")));
                    } else {
                        // An unticked agreement shows a toast and leaves the throttle time
                        // unchanged, so ticking the box and tapping again registers at once.
                        if (!agreementCheck.isChecked()) {
                            ToastUtil.show(getString(stringId("fyos_agreement")));
                        } else if (System.currentTimeMillis() - lastRegisterClickTime > 2000) {
                            // Ignore repeated taps within two seconds
                            lastRegisterClickTime = System.currentTimeMillis();
                            // Taps inside the two-second window do nothing at all, not even the
                            // log line the login screen writes.
                            AccountApi.getInstance().reportEvent("102", null, 0);
                            // The agreement flag passed here is always true, since the unticked
                            // case was handled above.
                            AccountApi.getInstance().register(OSEmailRegisterActivity.this, account, pwd, agreementCheck.isChecked());
                        }
                    }
                }
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is used as a URL. An empty string opens nothing; anything else is
                // parsed and handed to whichever app handles ACTION_VIEW.
                String agreementUrl = SdkConfig.getInstance().getAgreementText();
                if (!"".equals(agreementUrl)) {
                    Uri uri = Uri.parse(agreementUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as on the login screen: while true, this tap reveals the text.
                if (pwdVisible) {
                    pwdVisible = false;
                    showPwdIcon.setImageResource(ResUtil.getDrawableId("fyos_pwd_show"));
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdVisible = true;
                    showPwdIcon.setImageResource(ResUtil.getDrawableId("fyos_pwd_hide"));
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        findViewById(viewId("btn_phone_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fromType 2, it opens phone registration and passes fromType 1, fromType2 2
                // and loginType on. Otherwise it finishes, returning to the screen beneath.
                if (fromType == 2) {
                    Intent intent = new Intent(context, OSPhoneRegisterActivity.class);
                    intent.putExtra("fromType", 1);
                    intent.putExtra("fromType2", 2);
                    intent.putExtra("loginType", loginType);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }
}

/*
 * Runs the phone verification screen that leads to password setting: the user enters a phone
 * number, requests an SMS code, types it and taps next. fromType from the launching intent selects
 * VIP mode when it is 1, which changes the title, shows the agreement row and email-register
 * button, requires the agreement box, and changes the type sent with the SMS request. A successful
 * send stores the returned serial in the static serialNumber; next validates the inputs, verifies
 * the code with that serial through AccountApi and, on success, opens OSSettingPwdActivity with
 * the verified values. An area-code popup under the phone row sets the shown code.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ResUtil;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.AccountPopup;
import com.melretec.ossdk.agent.widget.SendAgainButton;

public class OSPhoneRegisterActivity extends BaseActivity implements AccountPopup.AccountListener {
    private TextView titleText;
    private EditText phoneInput;
    private EditText codeInput;
    private CheckBox agreeCheck;
    private TextView agreementText;
    private SendAgainButton sendCodeButton;
    private Button emailRegisterButton;
    private TextView areaCodeText;
    private LinearLayout phoneLayout;
    private LinearLayout agreementLayout;
    private AccountPopup areaCodePopup;
    /**
     * Time of the last accepted next tap; starting at 0 lets the first tap through.
     */
    private long lastRegisterClick;

    private int fromType = 0;    // VIP注册 1
    /**
     * Set only when the fromType2 extra is an Integer, otherwise it stays 0; it decides what the
     * email-register button does.
     */
    private int sourceType;
    /**
     * Filled by sendCodeCallback after a successful send and read when next is tapped; it stays
     * empty until a send succeeds, and being static it is shared by every instance of this
     * activity.
     */
    public static String serialNumber = "";
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so onAreaCodeSelected can find the area-code view through it.
        rootView = getLayoutInflater().inflate(layoutId("fyos_activity_phone_register"), null);
        setContentView(rootView);

        fromType = getIntent().getIntExtra("fromType", 0);
        Bundle bundle = getIntent().getExtras();
        // Reading through the Bundle with an instanceof check means a missing or non-Integer
        // fromType2 leaves sourceType at 0 instead of failing a cast.
        if (bundle != null && bundle.get("fromType2") instanceof Integer) {
            sourceType = (Integer) bundle.get("fromType2");
        }

        // 区号弹出框
        areaCodePopup = AccountPopup.createAreaCodePopup(this, this);

        findViews();
        setListeners();
        updateViews();
        setAgreementText();
    }

    private boolean isVipMode() {
        return fromType == 1;
    }

    private void updateViews() {
        areaCodeText.setText(getResString("fyos_area_code"));

        // VIP mode titles the screen with fyos_vip_add, any other mode with
        // fyos_find_pwd_by_phone_num.
        titleText.setText(isVipMode() ? ResUtil.getStringId("fyos_vip_add") : ResUtil.getStringId("fyos_find_pwd_by_phone_num"));

        agreementLayout.setVisibility(isVipMode() ? View.VISIBLE : View.GONE);
        emailRegisterButton.setVisibility(isVipMode() ? View.VISIBLE : View.GONE);

        agreeCheck.setChecked(SdkConfig.getInstance().isAgreed());
        // Replaces the text set at the start of this method, so the SdkConfig default is what the
        // user sees.
        areaCodeText.setText(SdkConfig.getInstance().getDefaultAreaCode(this));
    }

    private void findViews() {
        titleText = this.findViewById(viewId("tv_title"));
        phoneInput = this.findViewById(viewId("et_phone_num"));
        codeInput = this.findViewById(viewId("et_msg_code"));
        agreeCheck = this.findViewById(viewId("cb_register_agreement"));
        agreementText = this.findViewById(viewId("tv_agreement"));
        sendCodeButton = this.findViewById(viewId("btn_send_code"));
        areaCodeText = this.findViewById(viewId("tv_area_code"));
        phoneLayout = this.findViewById(viewId("ll_phone_num"));
        agreementLayout = this.findViewById(viewId("lin_agreenment"));
        emailRegisterButton = this.findViewById(viewId("btn_email_register"));
    }

    private void setAgreementText() {
        String text = getString(ResUtil.getStringId("fyos_need_agreement"));
        SpannableString spannable = new SpannableString(text);
        // Colors every character except the first and last: for a 10-character string, indices 1
        // to 8. The string needs at least two characters, or the end index falls below the start
        // and setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")),
                1, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannable);
    }

    private void setListeners() {
        this.findViewById(viewId("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.findViewById(viewId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAll();
                ActivityNavigator.getInstance().onClose();
            }
        });

        this.findViewById(viewId("btn_next")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed everywhere, not just at the ends, so "12 34" is checked and
                // sent as "1234".
                String mobile = phoneInput.getText().toString().trim().replace(" ", "");
                String areaCode = areaCodeText.getText().toString();
                String smsCode = codeInput.getText().toString().trim();

                // 检测手机号码格式
                if (!AppUtil.isPhoneNum(mobile) || TextUtils.isEmpty(mobile)) {
                    showResMessage("fyos_account_is_not_phone_num");
                    return;
                }

                int codeLen = smsCode.length();

                // 检测短信验证码格式
                if (TextUtils.isEmpty(smsCode) || codeLen > 6 || codeLen < 4) {
                    showResMessage("fyos_please_input_valid_code");
                    return;
                }

                // VIP注册需要用户同意协议
                if (isVipMode() && !agreeCheck.isChecked()) {
                    showResMessage("fyos_agreement");
                    return;
                }

                // Taps within 2000 ms of the last accepted one are ignored silently; serialNumber
                // is passed as it stands, holding whatever the last successful send stored.
                if (System.currentTimeMillis() - lastRegisterClick > 2000) {
                    lastRegisterClick = System.currentTimeMillis();
                    doRegister(areaCode, mobile, serialNumber, smsCode);
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriText = SdkConfig.getInstance().getAgreementText();
                // An empty agreement string leaves the text inert; otherwise it is parsed as a URI
                // and opened with ACTION_VIEW.
                if (!"".equals(uriText)) {
                    Uri uri = Uri.parse(uriText);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        emailRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourceType 1 chains on to email registration, passing fromType2 and loginType
                // forward; any other value just finishes this screen.
                if (sourceType == 1) {
                    Intent intent = new Intent(context, OSEmailRegisterActivity.class);
                    intent.putExtra("fromType2", 1);
                    intent.putExtra("loginType", BaseActivity.loginType);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        sendCodeButton.setCountDownListener(new SendAgainButton.CountDownListener() {
            @Override
            public void onCountDownEnd() {
            }

            @Override
            public void onSendCode() {
                String mobile = phoneInput.getText().toString().trim().replace(" ", "");
                String areaCode = areaCodeText.getText().toString().trim();
                // VIP mode sends type "1", any other mode "3"; sendCodeCallback receives the
                // serial or the error.
                AccountApi.getInstance().sendSmsCode(context, isVipMode() ? "1" : "3", areaCode, mobile, sendCodeCallback);
            }

            @Override
            public boolean checkInput() {
                String mobile = phoneInput.getText().toString().trim().replace(" ", "");

                // 检测手机号码格式
                if (!AppUtil.isPhoneNum(mobile) || TextUtils.isEmpty(mobile)) {
                    showResMessage("fyos_account_is_not_phone_num");
                    return false;
                }

                return true;
            }

            @Override
            public void onInputInvalid() {
                showResMessage("fyos_please_input_valid_num");
            }
        });

        areaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaCodePopup.setWidth(phoneLayout.getWidth());
                areaCodePopup.showAsDropDown(phoneLayout);
                areaCodePopup.update();
            }
        });
    }

    /**
     * The parameters are final so the anonymous callback can read them; on failure only the server
     * message is shown and the user stays on this screen.
     */
    private void doRegister(final String areaCode, final String mobile, final String serial, final String smsCode) {
        AccountApi.getInstance().verifySmsCode(context, areaCode, mobile, serial, smsCode,
                new AccountApi.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(context, OSSettingPwdActivity.class);
                        // The next screen receives the mode plus the exact area code, number,
                        // serial and code that were just verified.
                        intent.putExtra("fromType", fromType);
                        intent.putExtra("areaCode", areaCode);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("serial", serial);
                        intent.putExtra("smscode", smsCode);
                        intent.putExtra("loginType", BaseActivity.loginType);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMessage(msg);
                    }
                });
    }

    /**
     * 区号下拉框实现的回调
     */
    @Override
    public void onAreaCodeSelected(String countryCode, String areaCode) {
        // The view is looked up again through rootView rather than read from the field, which
        // onDestroy sets to null.
        areaCodeText = rootView.findViewById(viewId("tv_area_code"));
        areaCodeText.setText(areaCode);
    }

    @Override
    public void onAccountSelected(UserInfo ui) {

    }

    /**
     * The Send code callback.
     */
    private AccountApi.SendCodeCallback sendCodeCallback = new AccountApi.SendCodeCallback() {
        @Override
        public void onSuccess(String serial, String accounts) {
            // Only the serial is kept; the accounts string is not used here.
            serialNumber = serial;
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtil.show(msg);
            // After a failed send the error text is shown as a toast and the send button is reset.
            sendCodeButton.reset();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (areaCodeText != null) {
            areaCodeText = null;
        }
    }
}

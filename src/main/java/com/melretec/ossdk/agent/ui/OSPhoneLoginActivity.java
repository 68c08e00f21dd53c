/*
 * Runs the phone-number and password login screen: onCreate inflates the layout, binds the views,
 * attaches the click handlers and then fills the area code and save-password box from SdkConfig.
 * The login button trims and validates both inputs, throttles repeated taps, reports an event and
 * hands the credentials to AccountApi.phoneLogin. Two AccountPopups drop down under the phone row,
 * one for picking an area code and one listing saved accounts, and this activity is the listener
 * for both, copying a chosen account into the fields or deleting a confirmed one. Other buttons
 * open the register or recovery screens, go back, or close the whole flow.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.listener.AccountListenerHub;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.ResUtil;
import com.melretec.ossdk.agent.widget.AccountPopup;

import java.util.List;

public class OSPhoneLoginActivity extends BaseActivity
        implements AccountPopup.AreaCodeListener, AccountPopup.AccountListener {
    private LinearLayout phoneLayout;
    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText pwdInput;
    private CheckBox savePwdCheck;
    private ImageView showPwdIcon;
    private ImageView multiPhoneIcon;

    private AccountPopup areaCodePopup;
    private AccountPopup accountPopup;
    /**
     * Read again from AccountUtil each time the saved-account popup is opened, so it reflects
     * accounts removed through onAccountConfirmed.
     */
    private List<UserInfo> accountList;
    private boolean pwdHidden = true;    // 密码为隐藏状态
    private long lastLoginClick = 0;    // 限制登录短时间内的重复点击事件

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId("fyos_activity_phone_login"));

        // Views must be bound before setListeners and initData use the fields; the popups made in
        // initData are only read inside click handlers, so creating them afterwards is enough.
        findViews();
        setListeners();
        initData();
    }

    private void initData() {
        areaCodePopup = AccountPopup.createAreaCodePopup(this, this);

        accountList = AccountUtil.getAccounts();
        accountPopup = AccountPopup.createAccountPopup(this, accountList, this, this);

        savePwdCheck.setChecked(SdkConfig.getInstance().isPasswordEnabled());
        areaCodeText.setText(SdkConfig.getInstance().getDefaultAreaCode(this));
    }

    private void findViews() {
        phoneLayout = findViewById(viewId("ll_phone_num"));
        areaCodeText = findViewById(viewId("tv_area_code"));
        savePwdCheck = findViewById(viewId("ck_savepwd"));
        showPwdIcon = findViewById(viewId("iv_show_pwd"));
        phoneInput = findViewById(viewId("et_phone_num"));
        pwdInput = findViewById(viewId("et_pwd"));
        multiPhoneIcon = findViewById(viewId("iv_multi_phone"));
    }

    private void setListeners() {
        findViewById(viewId("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(viewId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAll();
                ActivityNavigator.getInstance().onClose();
            }
        });

        // 注册
        findViewById(viewId("btn_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OSPhoneRegisterActivity.class);
                // Both extras are 1, so OSPhoneRegisterActivity opens in VIP mode with sourceType
                // 1, and its email-register button then opens OSEmailRegisterActivity instead of
                // finishing.
                intent.putExtra("loginType", BaseActivity.loginType);
                intent.putExtra("fromType2", 1);
                intent.putExtra("fromType", 1);
                startActivity(intent);
            }
        });

        // 登录
        findViewById(viewId("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();

                // The phone number is checked before the password, so when both are wrong only the
                // phone-format message is shown.
                if (!AppUtil.isPhoneNum(phoneNum) || TextUtils.isEmpty(phoneNum)) {
                    showResMessage("fyos_account_is_not_phone_num");
                    return;
                }

                // 密码不正确
                if (TextUtils.isEmpty(pwd) || !AppUtil.isValidPassword(pwd)) {
                    showResMessage("fyos_input_correct_pwd");
                    return;
                }

                String areaCode = areaCodeText.getText().toString();
                // lastLoginClick starts at 0, so the first tap always passes; after a tap accepted
                // at 10000 ms, a tap at 11500 ms is dropped and one at 12100 ms goes through. Only
                // accepted taps move the timestamp.
                if (System.currentTimeMillis() - lastLoginClick > 2000) {
                    lastLoginClick = System.currentTimeMillis();

                    AccountApi.getInstance().reportEvent("104", null, 0);
                    // The area code sent is whatever the label shows: the SdkConfig default, a
                    // popup choice, or a selected account's code.
                    AccountApi.getInstance().phoneLogin(context, areaCode, phoneNum, pwd, savePwdCheck.isChecked());
                } else {
                    LogUtil.debug("click login too fast");
                }
            }
        });

        findViewById(viewId("rela_forget_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OSSelectRecoveryModeActivity.class);
                intent.putExtra("loginType", BaseActivity.loginType);
                startActivity(intent);
            }
        });

        areaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized to the phone row at click time, when the row has been laid
                // out and its width is known.
                areaCodePopup.setWidth(phoneLayout.getWidth());
                areaCodePopup.showAsDropDown(phoneLayout);
                areaCodePopup.update();
            }
        });

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdHidden) {
                    showPwdIcon.setImageResource(ResUtil.getDrawableId("fyos_pwd_show"));
                    pwdHidden = false;
                    // TYPE_CLASS_TEXT keeps the field a text input while the variation switches
                    // between plain and masked characters; pwdHidden, the icon and the input type
                    // must change together to stay in step.
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    showPwdIcon.setImageResource(ResUtil.getDrawableId("fyos_pwd_hide"));
                    pwdHidden = true;
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        multiPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else {
                    hideKeyboard();

                    // A fresh list and a new popup are built on every opening, replacing the popup
                    // from initData; with no saved accounts nothing is shown.
                    accountList = AccountUtil.getAccounts();
                    if (accountList.isEmpty()) {
                        return;
                    }

                    accountPopup = AccountPopup.createAccountPopup(context, accountList, OSPhoneLoginActivity.this, OSPhoneLoginActivity.this);
                    accountPopup.setWidth(phoneLayout.getWidth());
                    accountPopup.setFocusable(true);
                    accountPopup.showAsDropDown(phoneLayout);
                    accountPopup.update();
                }
            }
        });
    }

    /**
     * 区号下拉框实现的回调
     */
    @Override
    public void onAreaCodeSelected(String countryCode, String areaCode) {
        areaCodeText.setText(areaCode);
    }

    @Override
    public void onAccountSelected(UserInfo ui) {
        // All three inputs are overwritten, including the stored password, so login can be tapped
        // straight away.
        areaCodeText.setText(ui.getAreaCode());
        phoneInput.setText(ui.getPhoneNum());
        pwdInput.setText(ui.getPassword());
    }

    @Override
    public void onAccountConfirmed(UserInfo ui) {
        // The account is removed from both AccountUtil stores before the popup refreshes, and only
        // then are other listeners notified through AccountListenerHub.
        AccountUtil.removeAccount(ui);
        AccountUtil.removeLocalUser(ui);

        accountPopup.refresh();
        AccountListenerHub.getInstance().notifyAccountChanged();
    }
}

/*
 * Email and password login screen with a drop-down of remembered accounts. onCreate binds the
 * views, builds the popup, wires the listeners and restores the save-password checkbox, in that
 * order, since the later steps use fields the earlier ones set. The login button validates the
 * email and password, throttles taps, reports an event and passes the credentials and the
 * save-password choice to AccountApi. The account icon toggles a PopupWindow listing AccountUtil's
 * remembered users, and picking one fills both fields. The register and forgot-password buttons
 * open other screens; which forgot-password screen opens depends on the SdkConfig mobile flag.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melretec.ossdk.agent.account.AccountAdapter;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.ResUtil;

import java.util.List;

public class OSEmailLoginActivity extends BaseActivity {
    private EditText accountInput;
    private RelativeLayout accountLayout;
    /**
     * Holds the users read on the latest popup open. Item clicks index into it, so it must stay
     * the same list the adapter shows.
     */
    private List<UserInfo> userList;
    private ListView userListView;
    /**
     * Null until the popup first opens with at least one remembered user.
     */
    private AccountAdapter userListAdapter;
    private PopupWindow accountPopup;
    private View popupContentView;
    private EditText pwdInput;
    /**
     * Starts true. While true, the next tap on showPwdIcon switches the field to visible text and
     * sets this to false; while false, the tap masks the text again and sets it to true.
     */
    private boolean pwdVisible = true;
    private CheckBox savePwdCheck;
    private ImageView showPwdIcon;
    private ImageView multiAccountIcon;
    /**
     * Starts at zero, so the first valid login tap always passes the two-second check.
     */
    private long lastLoginClickTime = 0;
    private int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutId("fyos_activity_email_login"));
        fromType = getIntent().getIntExtra("fromType", 0);
        bindViews();
        setupAccountPopup();
        setupListeners();
        // Runs after bindViews, so savePwdCheck is set. The box takes SdkConfig's password flag
        // each time the screen is created.
        restoreSavePassword();
    }

    private void restoreSavePassword() {
        savePwdCheck.setChecked(SdkConfig.getInstance().isPasswordEnabled());
    }

    private void bindViews() {
        savePwdCheck = (CheckBox) findViewById(viewId("ck_savepwd"));
        showPwdIcon = (ImageView) findViewById(viewId("iv_show_pwd"));
        accountInput = (EditText) findViewById(viewId("et_account"));
        pwdInput = (EditText) findViewById(viewId("et_pwd"));
        multiAccountIcon = (ImageView) findViewById(viewId("iv_multi_account"));
        accountLayout = (RelativeLayout) findViewById(viewId("rela_account"));
    }

    private void setupListeners() {
        findViewById(viewId("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes only this screen and, unlike close, does not hide the keyboard
                // first.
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
        findViewById(viewId("btn_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends fromType2 as 2. With that value, the register screen's phone-register
                // button opens phone registration instead of just finishing.
                Intent intent = new Intent(context, OSEmailRegisterActivity.class);
                intent.putExtra("loginType", loginType);
                intent.putExtra("fromType2", 2);
                startActivity(intent);
            }
        });
        findViewById(viewId("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                // Checks run in order. An empty or non-email account shows
                // fyos_account_is_not_email; otherwise an empty or invalid password shows
                // fyos_input_correct_pwd; only input passing both reaches the throttle.
                if (!AppUtil.isEmail(account) || TextUtils.isEmpty(account)) {
                    showResMessage("fyos_account_is_not_email");
                } else if (TextUtils.isEmpty(pwd) || !AppUtil.isValidPassword(pwd)) {
                    showResMessage("fyos_input_correct_pwd");
                } else if (System.currentTimeMillis() - lastLoginClickTime > 2000) {
                    // Ignore repeated taps within two seconds
                    lastLoginClickTime = System.currentTimeMillis();
                    // Worked example: a tap at t is sent, a tap at t + 1500 ms is only logged, and
                    // a tap at t + 2100 ms is sent and restarts the window. The event is reported
                    // before each accepted login call.
                    AccountApi.getInstance().reportEvent("104", null, 0);
                    // Passes the checkbox state as it is at the moment of the tap.
                    AccountApi.getInstance().login(context, account, pwd, savePwdCheck.isChecked());
                } else {
                    LogUtil.log("click login too fast");
                }
            }
        });
        findViewById(viewId("rela_forget_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // With mobile enabled, the user first picks a recovery mode; otherwise the email
                // reset screen opens directly. Both get loginType.
                if (SdkConfig.getInstance().isMobileEnabled()) {
                    intent = new Intent(context, OSSelectRecoveryModeActivity.class);
                } else {
                    intent = new Intent(context, OSForgetPasswordActivity.class);
                }
                intent.putExtra("loginType", loginType);
                startActivity(intent);
            }
        });

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pwdVisible) {
                    showPwdIcon.setImageResource(ResUtil.getDrawableId("fyos_pwd_show"));
                    pwdVisible = false;
                    // Both modes combine their variation with TYPE_CLASS_TEXT.
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    showPwdIcon.setImageResource(ResUtil.getDrawableId("fyos_pwd_hide"));
                    pwdVisible = true;
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        multiAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same icon both closes and opens the popup.
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else {
                    hideKeyboard();
                    userList = AccountUtil.getRememberedUsers();
                    // With no remembered users the popup is not shown, so the tap only hides the
                    // keyboard.
                    if (userList.size() > 0) {
                        // The adapter is built and attached on the first open only. Later opens
                        // give it the list just read and call notifyDataSetChanged.
                        if (userListAdapter == null) {
                            userListAdapter = new AccountAdapter(context, 0);
                            userListAdapter.setPopupWindow(accountPopup);
                            userListAdapter.setUsers(userList);
                            userListView.setAdapter(userListAdapter);
                        } else {
                            userListAdapter.setUsers(userList);
                            userListAdapter.notifyDataSetChanged();
                        }
                        // The width is reset to the account row's width on every open, replacing
                        // the width given when the popup was built.
                        accountPopup.setWidth(accountLayout.getWidth());
                        accountPopup.setFocusable(true);
                        accountPopup.showAsDropDown(accountLayout);
                        accountPopup.update();
                    }
                }
            }
        });
    }

    private void setupAccountPopup() {
        // The content view is inflated with no parent, since the PopupWindow hosts it.
        popupContentView = LayoutInflater.from(this).inflate(ResUtil.getLayoutId("fyos_list_user"), null);
        userListView = (ListView) popupContentView.findViewById(ResUtil.getViewId("lv_userlist"));
        // The 90 width holds only until the first open, which replaces it with the account row's
        // width.
        accountPopup = new PopupWindow(popupContentView, 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a tap outside
        // the popup dismiss it.
        accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountPopup.setOutsideTouchable(true);
        accountPopup.setFocusable(true);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userListView != null) {
                    // position indexes userList, the same list handed to the adapter on the last
                    // open, so the tapped row and the user match.
                    UserInfo user = userList.get(position);
                    if (user != null) {
                        // Both the email and the stored password are copied into the fields, so a
                        // remembered user can log in without typing either.
                        String account = user.getEmail();
                        accountInput.setText(account);
                        pwdInput.setText(user.getPassword());
                        accountPopup.dismiss();
                    }
                }
            }
        });
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }
}

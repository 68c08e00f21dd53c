/*
 * Runs in one of two modes, chosen by whether the intent carries "isVisible". In quick-login mode
 * it reads the last saved user and password and sends an email or phone login at once. In waiting
 * mode it only shows a logging-in text, and it closes at once when loginState says the login has
 * already ended. The back arrow appears only when start was called with visible true.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;

/**
 * Started by start(): logs the last user in again with the saved password. Opened by
 * ActivityNavigator after a Google, Facebook or guest choice (no "isVisible" extra): only waits
 * while that login runs.
 */
public class OSQuickLoginActivity extends BaseActivity {

    /**
     * The type becomes the shared loginType when BaseActivity.onCreate reads the extra.
     */
    public static void start(Activity activity, int type, boolean visible) {
        Intent intent = new Intent(activity, OSQuickLoginActivity.class);
        // "isVisible" also marks the quick-login mode.
        intent.putExtra("isVisible", visible);
        intent.putExtra("loginType", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before joining ActivityNavigator, which takes a screen opened when none is for a new flow.
        boolean loginEnded = loginState == 1;
        super.onCreate(bundle);
        // A waiting screen whose login ended before it opened closes at once and sends nothing.
        if (loginEnded && !getIntent().hasExtra("isVisible")) {
            // Writes back the value that was read before super.onCreate, so the ended state still
            // holds even if joining the navigator changed loginState.
            loginState = 1;
            finish();
            return;
        }
        setContentView(layoutId("fyos_activity_quick_login"));
        // Tested for presence only; start always puts this extra, with either true or false, so
        // both values select quick-login mode.
        boolean quickLogin = getIntent().hasExtra("isVisible");
        View backView = findViewById(viewId("iv_back"));
        // A missing extra reads as false, so a waiting screen never shows the back arrow.
        backView.setVisibility(getIntent().getBooleanExtra("isVisible", false) ? View.VISIBLE : View.INVISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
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
        findViewById(viewId("tv_other_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current loginType on with visible true, then closes this screen so
                // that it is not left under the new one.
                OS3LoginActivity.start(OSQuickLoginActivity.this, loginType, true);
                finish();
            }
        });
        TextView accountText = (TextView) findViewById(viewId("tv_account"));
        if (!quickLogin) {
            // In waiting mode the text shows progress only, and the early return skips the
            // saved-user login below.
            accountText.setText(stringId("fyos_logging_in"));
            return;
        }
        // Both values come from the same saved last-user entry, since getSavedPassword reads its
        // password from getLastUser.
        UserInfo user = AccountUtil.getLastUser();
        String pwd = AccountUtil.getSavedPassword();
        // Tag 0 logs in by email; any other tag is treated as a phone account.
        if (user.getTag() == 0) {
            accountText.setText(user.getEmail());
            AccountApi.getInstance().login(this, user.getEmail(), pwd, true);
        } else {
            // The area code and number are joined without a separator, so area code "1" and number
            // "5550100" show as "15550100".
            accountText.setText(user.getAreaCode() + user.getPhoneNum());
            AccountApi.getInstance().phoneLogin(this, user.getAreaCode(), user.getPhoneNum(), pwd, true);
        }
    }
}

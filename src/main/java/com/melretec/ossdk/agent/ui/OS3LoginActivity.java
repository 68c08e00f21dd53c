/*
 * Shows the first login screen, offering Google, Facebook, guest, email and phone sign-in.
 * onCreate inflates the layout and calls setupViews, which wires the buttons and stores the email
 * and phone rows. Only after that can updateLoginOptions show or hide the phone row by the
 * SdkConfig mobile flag. Each sign-in button first sets ChannelConfig.platformType to its own
 * code. The Google, Facebook and guest paths then move to the quick-login screen and close this
 * one, while email and phone open their own screens on top. An account listener, registered in
 * setupViews and removed in onDestroy, hides the back button once the saved account list is empty.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.AccountChangeListener;
import com.melretec.ossdk.agent.listener.AccountListenerHub;
import com.melretec.ossdk.agent.login.FacebookLogin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.login.GuestLoginPlugin;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ChannelConfig;

public class OS3LoginActivity extends BaseActivity {
    private AccountChangeListener accountChangeListener;
    private View centerOccupiedView;
    private View emailLoginRow;
    private View phoneLoginRow;

    /**
     * Launch entry point. The isVisible extra put here must be present, because setupViews casts
     * and unboxes it with no default.
     */
    public static void start(Context context, int loginType, boolean isVisible) {
        Intent intent = new Intent(context, OS3LoginActivity.class);
        intent.putExtra("isVisible", isVisible);
        intent.putExtra("loginType", loginType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutId("fyos_activity_3_login"));
        // The spacer is looked up here rather than in setupViews, because updateLoginOptions
        // toggles it.
        this.centerOccupiedView = findViewById(viewId("center_occupied"));
        setupViews();
        // Must run after setupViews, which is where phoneLoginRow is assigned; called earlier,
        // that field would still be null.
        updateLoginOptions();
    }

    /**
     * The centre spacer always shows and hides together with the phone row.
     */
    private void updateLoginOptions() {
        // When mobile login is off, both views are set to GONE, so they give up their layout space
        // instead of leaving a gap.
        if (SdkConfig.getInstance().isMobileEnabled()) {
            this.centerOccupiedView.setVisibility(View.VISIBLE);
            this.phoneLoginRow.setVisibility(View.VISIBLE);
            return;
        }
        this.centerOccupiedView.setVisibility(View.GONE);
        this.phoneLoginRow.setVisibility(View.GONE);
    }

    /**
     * Shared by the Google, Facebook and guest buttons; it navigates through ActivityNavigator
     * rather than building an intent here.
     */
    private void openQuickLogin() {
        ActivityNavigator.getInstance().navigateTo(OSQuickLoginActivity.class);
    }

    private void setupViews() {
        final ImageView imageView = (ImageView) findViewById(viewId("iv_back"));
        // A hidden back button is only invisible, so it still keeps its space in the layout.
        imageView.setVisibility((Boolean) getIntent().getExtras().get("isVisible") ? View.VISIBLE : View.INVISIBLE);
        // Back only finishes this screen, and the keyboard is hidden before it does.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OS3LoginActivity.this.hideKeyboard();
                OS3LoginActivity.this.finish();
            }
        });
        // Close differs from back: it asks ActivityNavigator.finishAll to end all screens, not
        // only this one.
        findViewById(viewId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OS3LoginActivity.this.hideKeyboard();
                ActivityNavigator.getInstance().finishAll();
            }
        });
        findViewById(viewId("tv_google_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Google path uses code 50. Facebook uses 51 and guest uses 52, while email
                // and phone share 49.
                ChannelConfig.platformType = 50;
                GooglePlugin.getInstance().signIn();
                // The quick-login screen opens and this one finishes right after signIn returns;
                // nothing here waits for a sign-in result.
                OS3LoginActivity.this.openQuickLogin();
                OS3LoginActivity.this.finish();
            }
        });
        findViewById(viewId("tv_facebook_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelConfig.platformType = 51;
                FacebookLogin.getInstance().login();
                OS3LoginActivity.this.openQuickLogin();
                OS3LoginActivity.this.finish();
            }
        });
        findViewById(viewId("tv_guest_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelConfig.platformType = 52;
                GuestLoginPlugin.getInstance().login();
                OS3LoginActivity.this.openQuickLogin();
                OS3LoginActivity.this.finish();
            }
        });
        this.emailLoginRow = findViewById(viewId("rl_email_login"));
        this.emailLoginRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email and phone both pass the static BaseActivity.loginType and a fromType, 1
                // here and 0 for phone. Unlike the other sign-in buttons, they leave this screen
                // open beneath the new one.
                ChannelConfig.platformType = 49;
                Intent intent = new Intent(OS3LoginActivity.this, OSEmailLoginActivity.class);
                intent.putExtra("loginType", BaseActivity.loginType);
                intent.putExtra("fromType", 1);
                OS3LoginActivity.this.startActivity(intent);
            }
        });
        this.phoneLoginRow = findViewById(viewId("rl_phone_login"));
        this.phoneLoginRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelConfig.platformType = 49;
                Intent intent = new Intent(OS3LoginActivity.this, OSPhoneLoginActivity.class);
                intent.putExtra("loginType", BaseActivity.loginType);
                intent.putExtra("fromType", 0);
                OS3LoginActivity.this.startActivity(intent);
            }
        });
        // Hide the back button once no saved accounts remain
        this.accountChangeListener = new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                if (AccountUtil.getAccounts().isEmpty()) {
                    // The button is only ever hidden here, never shown again. GONE also collapses
                    // its space, unlike the INVISIBLE used when it starts hidden.
                    imageView.setVisibility(View.GONE);
                }
            }
        };
        // Registered once per creation. onDestroy removes this same instance, which is why it is
        // kept in a field.
        AccountListenerHub.getInstance().addListener(this.accountChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to FoyoOSSDK first and only then to the base class.
        FoyoOSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the base back handling, whereas the back and close buttons
        // hide it before acting.
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before setupViews ran, when there is
        // nothing to remove.
        if (this.accountChangeListener != null) {
            AccountListenerHub.getInstance().removeListener(this.accountChangeListener);
        }
    }
}

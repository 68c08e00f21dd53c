/*
 * Manages a 48 dp floating ImageView attached to the activity's decor view, and a full-screen
 * dialog that holds a WebView for server pages. show creates the button lazily and attaches it
 * again when it has no parent. hide only sets it to GONE, while destroy detaches it and closes the
 * dialog, so a show after destroy builds a new button. Each page opens in a new dialog with a
 * fresh WebJsBridge that is given the activity and the dialog, and it replaces any dialog already
 * open. The URL carries the current user's id, token and language.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melretec.ossdk.agent.jsbridge.WebJsBridge;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.DomainConfig;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ResUtil;

/**
 * The floating button over the game's screen. A tap opens the user centre, a web page in a
 * dialog whose JavaScript reaches the SDK through WebJsBridge as "OSJs".
 */
public class FloatView {
    private final Activity activity;
    private ImageView floatButton;
    /**
     * At most one is kept; showWebView dismisses the old one before replacing it.
     */
    private Dialog webDialog;

    public FloatView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the button to the activity's decor view on first use and makes it visible.
     */
    public void show() {
        if (floatButton == null) {
            floatButton = new ImageView(activity);
            floatButton.setImageResource(ResUtil.getDrawableId("fyos_float"));
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWebView("user/center", true);
                }
            });
        }
        // The parent check stops a second show from adding the same view twice, which addView
        // would reject.
        if (floatButton.getParent() == null) {
            // Converts 48 dp to pixels, e.g. density 2.0 gives 96 px.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            ((FrameLayout) activity.getWindow().getDecorView()).addView(floatButton,
                    new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        floatButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the button is attached and VISIBLE, so a hidden or destroyed button reports
     * false.
     */
    public boolean isShowing() {
        return floatButton != null && floatButton.getParent() != null
                && floatButton.getVisibility() == View.VISIBLE;
    }

    public void destroy() {
        if (floatButton != null && floatButton.getParent() != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
        // Cleared so that the next show builds and attaches a new button.
        floatButton = null;
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    /**
     * Opens the page for binding an email or phone to the current account.
     */
    public void showBindView(boolean cancelable) {
        showWebView("user/bind", cancelable);
    }

    private void showWebView(String path, boolean cancelable) {
        if (webDialog != null) {
            webDialog.dismiss();
        }
        webDialog = new Dialog(activity);
        WebJsBridge bridge = new WebJsBridge();
        bridge.setActivity(activity);
        bridge.setDialog(webDialog);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, "OSJs");
        // Needs a logged-in user, because userId and token are read from this result without a
        // check.
        UserInfo user = AccountUtil.getCurrentUser();
        // A domain ending in "/" plus "user/center" gives
        // ".../user/center?userId=…&token=…&lang=…", and appendQueryParameter encodes each value.
        webView.loadUrl(Uri.parse(DomainConfig.API.getDomain() + path).buildUpon()
                .appendQueryParameter("userId", user.getUserId())
                .appendQueryParameter("token", user.getToken())
                .appendQueryParameter("lang", String.valueOf(LanguageUtil.getLanguage()))
                .build().toString());
        webDialog.setContentView(webView);
        webDialog.setCancelable(cancelable);
        webDialog.show();
        // Set after show so that the dialog fills the screen instead of keeping its default size.
        webDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

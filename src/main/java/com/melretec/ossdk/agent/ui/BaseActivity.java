/*
 * Base activity for the SDK screens. Each screen joins ActivityNavigator in onCreate and leaves it
 * in onDestroy, so closeAll can finish every open screen at once. loginType and loginState are
 * static, so every screen reads and writes the same values. Subclasses look their layouts, views
 * and strings up by name through ResUtil.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.util.ResUtil;
import com.melretec.ossdk.agent.util.ToastUtil;

/**
 * Base of the SDK screens: joins ActivityNavigator while alive and looks resources up by name.
 * loginType is 0 for a login and 1 for an account switch; loginState becomes 1 once a login
 * succeeded.
 */
public class BaseActivity extends Activity {
    /**
     * Static and shared by every screen, and changed each time a screen opens with a "loginType"
     * extra.
     */
    public static int loginType;
    public static int loginState;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that anonymous listeners in subclasses can start activities without an
        // outer-class reference.
        context = this;
        // A screen started without the extra keeps the current type.
        loginType = getIntent().getIntExtra("loginType", loginType);
        // Registers only after super.onCreate, so a screen that finishes later in its own onCreate
        // is still in the navigator until onDestroy removes it.
        ActivityNavigator.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityNavigator.getInstance().remove(this);
    }

    /**
     * Android's getIdentifier gives 0 for a name that is not found, and setContentView or
     * findViewById then fails with that id.
     */
    protected int layoutId(String name) {
        return ResUtil.getLayoutId(name);
    }

    protected int viewId(String name) {
        return ResUtil.getViewId(name);
    }

    protected int stringId(String name) {
        return ResUtil.getStringId(name);
    }

    protected String getResString(String name) {
        return ResUtil.getString(name);
    }

    /**
     * Does nothing when no view has focus, because without a focused view there is no window token
     * to close the keyboard against.
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the text as given.
     */
    protected void showMessage(String text) {
        ToastUtil.show(text);
    }

    /**
     * Shows the string resource with that name.
     */
    protected void showResMessage(String resName) {
        ToastUtil.show(getResString(resName));
    }

    /**
     * Finishes every screen that ActivityNavigator holds, this one included.
     */
    protected void closeAll() {
        ActivityNavigator.getInstance().finishAll();
    }
}

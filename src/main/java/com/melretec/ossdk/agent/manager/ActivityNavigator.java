/*
 * Tracks the SDK's own screens in opening order and drives the shared loginState flag: 0 while a
 * login flow is open, 1 after a login, and 2 once the game has been told of a cancel. Screens call
 * add when opened and remove when gone. navigateTo starts the next screen from the top one. Both
 * finishAll and the removal of the last screen lead to onClose, which reports a cancel only if no
 * login happened.
 */
package com.melretec.ossdk.agent.manager;

import android.app.Activity;
import android.content.Intent;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open SDK screens, so that a login or the close button ends them all, and tells the
 * game once when the screens are closed without a login.
 */
public class ActivityNavigator {
    /**
     * Open screens in the order they were added; the last entry is the one on top.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityNavigator() {
    }

    public static ActivityNavigator getInstance() {
        return Holder.instance;
    }

    /**
     * The first screen opened starts a new login flow.
     */
    public void add(Activity activity) {
        if (activities.isEmpty()) {
            BaseActivity.loginState = 0;
        }
        activities.add(activity);
    }

    /**
     * The last screen gone (back) without a login ends the flow as the close button does.
     */
    public void remove(Activity activity) {
        // remove returns false for an activity not in the list, such as one already cleared by
        // finishAll, so that screen finishing later triggers no second onClose.
        if (activities.remove(activity) && activities.isEmpty()) {
            onClose();
        }
    }

    public void navigateTo(Class<?> screen) {
        // With no SDK screen open, the game's activity starts the first one. The current loginType
        // travels to the new screen as an extra.
        Activity from = activities.isEmpty() ? FoyoOSSDK.getInstance().getActivity() : activities.get(activities.size() - 1);
        Intent intent = new Intent(from, screen);
        intent.putExtra("loginType", BaseActivity.loginType);
        from.startActivity(intent);
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is cleared at once instead of waiting for remove(), so the finished activities
        // find nothing to remove later.
        activities.clear();
        onClose();
    }

    /**
     * Tells the login listener, or the switch listener in a switch, that the user left without
     * logging in; loginState 2 keeps it to once.
     */
    public void onClose() {
        if (BaseActivity.loginState != 0) {
            return;
        }
        BaseActivity.loginState = 2;
        if (BaseActivity.loginType == 1) {
            if (FoyoOSSDK.getInstance().getSwitchAccountListener() != null) {
                FoyoOSSDK.getInstance().getSwitchAccountListener().osLoginCancel();
            }
        } else if (FoyoOSSDK.getInstance().getLoginListener() != null) {
            FoyoOSSDK.getInstance().getLoginListener().osLoginCancel();
        }
    }

    private static class Holder {
        private static ActivityNavigator instance = new ActivityNavigator();
    }
}

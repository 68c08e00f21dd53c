/*
 * Robolectric tests that log a guest in from the game's MainActivity and then check three things:
 * the floating button added to the activity's window, the user-centre page it opens in a dialog,
 * and the JavaScript bridge that page calls. login drives the whole chooser flow and leaves the
 * game resumed. button, web and js then find the topmost decor child, the WebView in the latest
 * dialog and its "OSJs" interface. The game controller and loginAt are static and shared between
 * tests, so quit logs out and destroys the activity after each one, and each login first waits out
 * the throttle left by the previous one.
 */
package com.alvavel.apo;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.jsbridge.WebJsBridge;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.alvavel.apo.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the floating button, the user centre's web bridge and binding, from a logged-in game. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    static ActivityController<MainActivity> game;
    /**
     * Static so the wait in login spans tests; it starts at 0, which makes the first wait zero.
     */
    static long loginAt;

    /** A guest logs in on the chooser with the server's "floating" setting; the game then resumes. */
    static MainActivity login(final String floating) throws Exception {
        server.settings.put("floating", floating);
        game = startGame();
        // Waits until the config fetched at start agrees with the requested setting, so the button
        // is judged against the server's answer rather than a default.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SdkConfig.getInstance().isFloatingEnabled() == floating.equals("1");
            }
        });
        MainActivity a = game.get();
        // If the last login was at 10000 ms and now is 11000, this sleeps 1100 ms, keeping 100 ms
        // of margin past the 2 s. Math.max turns a negative gap into 0, because Thread.sleep
        // throws on a negative value.
        Thread.sleep(Math.max(0, loginAt + 2100 - System.currentTimeMillis())); // login ignores calls within 2 s
        UnityCall.login(a);
        loginAt = System.currentTimeMillis();
        Activity c = openNext(a, OS3LoginActivity.class);
        c.findViewById(c.getResources().getIdentifier("tv_guest_login", "id", c.getPackageName())).performClick();
        awaitMessage("OnLoginCallback");
        // Drops the intents queued by the login, so later getNextStartedActivity checks see only
        // what the test itself triggers.
        shadowOf(a).clearNextStartedActivities();
        // Pausing and resuming brings the game back to the front after the chooser closes, which
        // is when the button is expected to appear.
        game.pause().resume();
        return a;
    }

    @After
    public void quit() {
        // Logging out keeps a saved session from carrying into the next test's startGame.
        UnityCall.logout();
        game.pause().stop().destroy();
    }

    static View button(Activity a) {
        // Assumes the button is the last child added to the decor view. If none was added, this
        // returns other content, which shown rejects unless it is an ImageView.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    static boolean shown(Activity a) {
        return button(a) instanceof ImageView && button(a).isShown();
    }

    static WebView web() {
        // Reads the most recent dialog, so it must follow the click or call that opened the page;
        // the WebView is the first child of that dialog's content frame.
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    static WebJsBridge js() {
        // Cast to the SDK's bridge so the test can call its js_ methods directly, as page script
        // would.
        return (WebJsBridge) shadowOf(web()).getJavascriptInterface("OSJs");
    }

    @Test
    public void floatButtonFollowsTheGame() throws Exception {
        MainActivity a = login("1");
        assertTrue(shown(a));
        game.pause();
        assertFalse(shown(a));
        game.resume();
        assertTrue(shown(a));
        // A fresh activity with the user still logged in shows the button without another login;
        // after logout, the next resume hides it.
        game.pause().stop().destroy();
        game = startGame();
        assertTrue(shown(game.get()));
        UnityCall.logout();
        game.pause().resume();
        assertFalse(shown(game.get()));
    }

    @Test
    public void noFloatButtonWhenTheConfigTurnsItOff() throws Exception {
        assertFalse(shown(login("0")));
    }

    @Test
    public void userCentreBridgeServesThePage() throws Exception {
        MainActivity a = login("1");
        String uid = new JSONObject(lastMessage("OnLoginCallback")).getString("UID");
        // Language 3 is set before the click, so the bridge must then report "3".
        FoyoOSSDK.getInstance().switchLanguage(3);
        button(a).performClick();
        // The URL carries the logged-in UID as userId, followed by further parameters after '&'.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(server.base() + "user/center?userId=" + uid + "&"));
        WebJsBridge js = js();
        assertEquals("3", js.js_getLanguageSetting());
        assertTrue(js.js_getAreaCodeJson().contains("{\"country\":\"Hong Kong\",\"code\":\"+852\"}"));
        // The password reaches the bridge Base64-encoded and is saved decoded: "pw123" goes in as
        // its NO_WRAP encoding and comes back as "pw123". The UID is kept from the login.
        js.js_updateUserInfo("{\"token\":\"t9\",\"email\":\"u@x.io\",\"password\":\""
                + Base64.encodeToString("pw123".getBytes(), Base64.NO_WRAP) + "\"}");
        UserInfo saved = AccountUtil.getLastUser();
        assertEquals(Arrays.asList(uid, "t9", "u@x.io", "pw123"),
                Arrays.asList(saved.getUserId(), saved.getToken(), saved.getEmail(), saved.getPassword()));
        assertEquals("t9", AccountUtil.getCurrentUser().getToken());

        // An empty URL starts nothing; a real one becomes an ACTION_VIEW intent on the game's
        // activity.
        js.js_openOtherWebPage("");
        assertNull(shadowOf(a).getNextStartedActivity());
        js.js_openOtherWebPage("https://example.com/news");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        // js() reads the latest dialog, so the button is clicked again to open a fresh one before
        // each bridge call.
        button(a).performClick();
        js().js_closeFloatView();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        button(a).performClick();
        js().js_switchAccount();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // switchAccount closes the dialog and opens the chooser with loginType 1; reading 0, the
        // default, would mean the extra was missing.
        assertEquals(1, openNext(a, OS3LoginActivity.class).getIntent().getIntExtra("loginType", 0));
    }

    @Test
    public void bindingAnswersTheGameOnce() throws Exception {
        MainActivity a = login("1");
        // Each status is sent twice to show the repeat is dropped. With the AssociaAccount after
        // logout, the game gets exactly four answers, and only the first, for status "0", is
        // Success.
        for (String status : new String[]{"0", "1", "2"}) {
            UnityCall.AssociaAccount(a);
            assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(server.base() + "user/bind?"));
            js().js_bindStatus(status);
            js().js_bindStatus(status);
        }
        UnityCall.logout();
        UnityCall.AssociaAccount(a);
        List<String> binds = new ArrayList<>();
        // m[1] is the Unity method name and m[2] its argument.
        for (String[] m : UnityPlayer.messages) {
            if (m[1].equals("VisitorBindCallBack")) binds.add(m[2]);
        }
        assertEquals(Arrays.asList("Success", "Failed", "Failed", "Failed"), binds);
    }
}

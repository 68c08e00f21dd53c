/*
 * Robolectric tests of the login paths UnityCall.login starts on the game's MainActivity: the
 * chooser screen, guest, Google and Facebook sign-in, re-login of a saved user by token or
 * password, account switching and closing without logging in. Each test starts the game with
 * start, which waits for the channel config. It opens screens through chooser and signIn, and
 * reads the result through answer as the JSON argument of OnLoginCallback. count checks how many
 * answers arrived, which is how a test proves a flow answered exactly once. login clears the SDK's
 * 2 s throttle by reflection before each call.
 */
package com.alvavel.apo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.ActivityNavigator;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ChannelConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static com.alvavel.apo.SdkTestSupport.openNext;
import static com.alvavel.apo.SdkTestSupport.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, login screens and flows (jobs 1-3, 9-11): UnityCall.login from the game's MainActivity against
 * the stand-in server, the result read where Unity gets it (OnLoginCallback).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Reassigned by every start; login, signIn and the started-activity checks all act on this
     * instance.
     */
    private MainActivity game;

    /**
     * The SDK's singletons outlive each test of this class: its screen list is emptied, and the
     * server's mobile flag set back.
     */
    @Before
    public void setUp() {
        ActivityNavigator.getInstance().finishAll();
        // Tests that hide the phone row set this to "0"; restoring it here keeps that setting from
        // leaking into later tests.
        server.settings.put("mobile", "1");
    }

    @Test
    public void chooserShowsPhoneRowOnlyWhenConfigEnablesMobile() {
        server.settings.put("mobile", "0");
        start();
        // With mobile "0" the row is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, view(chooser(), "rl_phone_login").getVisibility());
    }

    @Test
    public void guestLogsInAndTheLoginClosesAllScreens() throws Exception {
        start();
        OS3LoginActivity chooser = chooser();
        assertEquals(View.VISIBLE, view(chooser, "rl_phone_login").getVisibility());
        click(chooser, "tv_guest_login");
        JSONObject answer = answer();
        assertEquals("0", answer.getString("Code"));
        assertTrue(answer.getBoolean("IsVisitor"));
        // Fails if either UID or Token is blank.
        assertFalse(answer.getString("UID").isEmpty() || answer.getString("Token").isEmpty());
        // The answer came before the waiting screen opened: it closes at once and sends nothing.
        OSQuickLoginActivity waiting = Robolectric.buildActivity(OSQuickLoginActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().destroy().get();
        // Both screens finishing with a single callback shows the guest login ended the flow once,
        // even though the waiting screen was also started.
        assertTrue(chooser.isFinishing() && waiting.isFinishing());
        assertEquals(1, count());
    }

    @Test
    public void googleSignInLogsIn() throws Exception {
        // RESULT_OK with an id and token in the data makes this a successful sign-in rather than a
        // cancel.
        assertThirdPartyLogin(signIn("tv_google_login", Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("idToken", "gt")));
    }

    @Test
    public void facebookSignInLogsIn() throws Exception {
        assertThirdPartyLogin(signIn("tv_facebook_login", Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "f1").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "ft")));
    }

    @Test
    public void cancelledGoogleSignInSendsNoLogin() throws Exception {
        assertCancelSendsNoLogin("tv_google_login");
    }

    @Test
    public void cancelledFacebookSignInSendsNoLogin() throws Exception {
        assertCancelSendsNoLogin("tv_facebook_login");
    }

    @Test
    public void savedUserLogsInAgainByTokenAndARefusedTokenOpensChooser() throws Exception {
        start();
        click(chooser(), "tv_guest_login");
        JSONObject first = answer();
        // Clears the chooser intents, so the later assertNull proves the token login opened no
        // screen.
        shadowOf(game).clearNextStartedActivities();
        UnityCall.logout();
        // Emptying the list lets answer and count see only the next login's callbacks.
        UnityPlayer.messages.clear();
        login();
        JSONObject again = answer();
        // No screen opened: the login itself brings the float view back.
        assertTrue(FoyoOSSDK.getInstance().getFloatView().isShowing());
        assertEquals("0", again.getString("Code"));
        assertEquals(first.getString("UID"), again.getString("UID"));
        // The same UID with a different token shows the saved token was exchanged, not reused.
        assertNotEquals(first.getString("Token"), again.getString("Token"));
        assertNull(shadowOf(game).getNextStartedActivity());

        UserInfo user = AccountUtil.getLastUser();
        // The first token was replaced by the login above. Saving it again makes the server refuse
        // it, so the SDK opens the chooser and sends no answer, leaving count at 0.
        user.setToken(first.getString("Token"));
        AccountUtil.saveUserInfo(user);
        UnityPlayer.messages.clear();
        login();
        // The refusal comes back asynchronously, so the test polls for a started activity before
        // openNext takes it.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        openNext(game, OS3LoginActivity.class);
        assertEquals(0, count());
    }

    @Test
    public void vipWithSavedPasswordGetsQuickLogin() throws Exception {
        start();
        // Registering an email account logs it in and answers OnLoginCallback; the quick login
        // below must reproduce that UID.
        AccountApi.getInstance().register(game, "vip@example.com", "secret1", true);
        String uid = answer().getString("UID");
        UnityPlayer.messages.clear();
        login();
        OSQuickLoginActivity quick = openNext(game, OSQuickLoginActivity.class);
        JSONObject answer = answer();
        assertEquals("0", answer.getString("Code"));
        assertEquals(uid, answer.getString("UID"));
        // The quick-login screen finishes itself once the login succeeds.
        assertTrue(quick.isFinishing());

        // the password was changed elsewhere: the server's refusal shows, the screen stays
        UserInfo user = AccountUtil.getLastUser();
        // A saved password the server rejects yields its message as a toast and no callback, and
        // the screen stays open.
        user.setPassword("changed1");
        AccountUtil.saveUserInfo(user);
        UnityPlayer.messages.clear();
        login();
        final OSQuickLoginActivity again = openNext(game, OSQuickLoginActivity.class);
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong email or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(again.isFinishing());
        assertEquals(0, count());

        // not remembered: the chooser
        user.setRememberPwd(false);
        // With rememberPwd off, the saved user no longer qualifies for quick login and the chooser
        // opens instead.
        AccountUtil.saveUserInfo(user);
        login();
        openNext(game, OS3LoginActivity.class);
    }

    @Test
    public void switchAccountAnswersCode3() throws Exception {
        start();
        UnityCall.switchAccount(game);
        OS3LoginActivity chooser = openNext(game, OS3LoginActivity.class);
        click(chooser, "tv_guest_login");
        // A login reached through switchAccount answers Code "3" instead of "0", so the game can
        // tell a switch from a first login.
        assertEquals("3", answer().getString("Code"));
    }

    @Test
    public void closingWithoutLoginCancelsOnce() throws Exception {
        start();
        OS3LoginActivity chooser = chooser();
        click(chooser, "iv_close");
        // A second close click must not send a second Code "1" answer.
        click(chooser, "iv_close");
        assertEquals("1", answer().getString("Code"));
        assertEquals(1, count());
        assertTrue(chooser.isFinishing());

        UnityPlayer.messages.clear();
        login();
        ActivityController<OS3LoginActivity> screen =
                Robolectric.buildActivity(OS3LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // The back key on a freshly opened chooser cancels the same way as the close button.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals("1", answer().getString("Code"));
    }

    private void start() {
        game = SdkTestSupport.startGame().get();
        // Polled so the chooser's config-dependent rows are settled before any screen opens.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChannelConfig.ready;
            }
        });
    }

    /**
     * FoyoOSSDK.login ignores a call within 2 s (wall clock) of the last one; the singleton outlives
     * each test here, where logins stand for later sessions: its private time is cleared (no setter).
     */
    private void login() {
        // Setting the time to 0 makes the gap since the last login far exceed 2 s. A renamed field
        // fails the test as an AssertionError rather than being skipped.
        try {
            Field last = FoyoOSSDK.class.getDeclaredField("lastLoginTime");
            last.setAccessible(true);
            last.setLong(FoyoOSSDK.getInstance(), 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        UnityCall.login(game);
    }

    private OS3LoginActivity chooser() {
        // Each call clears the throttle, so this works even right after another login.
        login();
        return openNext(game, OS3LoginActivity.class);
    }

    /**
     * Picks the provider on the chooser, opens the waiting screen (started last) and delivers the
     * provider's sign-in result (started before it) to the game's activity.
     */
    private OSQuickLoginActivity signIn(String button, int resultCode, Intent data) {
        start();
        click(chooser(), button);
        OSQuickLoginActivity waiting = openNext(game, OSQuickLoginActivity.class);
        // The result goes to the game's activity, which passes it on to the flow. The intent used
        // is the one left after openNext took the waiting screen.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), resultCode, data);
        return waiting;
    }

    /**
     * The user then picks guest: a login sent for the cancel would answer first.
     */
    private void assertCancelSendsNoLogin(String button) throws Exception {
        OSQuickLoginActivity waiting = signIn(button, Activity.RESULT_CANCELED, null);
        // Other account leads back to the chooser. Choosing guest there must give the first and
        // only answer, which is visitor; a login sent for the cancel would break either check.
        click(waiting, "tv_other_account");
        click(openNext(waiting, OS3LoginActivity.class), "tv_guest_login");
        assertTrue(answer().getBoolean("IsVisitor"));
        assertEquals(1, count());
    }

    private void assertThirdPartyLogin(OSQuickLoginActivity waiting) throws Exception {
        JSONObject answer = answer();
        assertEquals("0", answer.getString("Code"));
        // IsVisitor false tells a provider login apart from the guest path.
        assertFalse(answer.getBoolean("IsVisitor"));
        assertTrue(waiting.isFinishing());
    }

    private static View view(Activity screen, String id) {
        // Resource ids are looked up by name at run time, so a misspelt id gives 0 and
        // findViewById returns null.
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static void click(Activity screen, String id) {
        view(screen, id).performClick();
    }

    private static JSONObject answer() throws Exception {
        // Blocks until the game has an OnLoginCallback, then parses its argument.
        return new JSONObject(SdkTestSupport.awaitMessage("OnLoginCallback"));
    }

    private static int count() {
        int n = 0;
        // Counts every OnLoginCallback since the list was last cleared, holding the list's monitor
        // during the loop; m[1] is the method name.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                n += m[1].equals("OnLoginCallback") ? 1 : 0;
            }
        }
        return n;
    }
}

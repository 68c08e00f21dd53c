/*
 * Robolectric tests that drive the SDK's email and phone screens for login, registration and
 * password recovery, starting from a game login call. They click real views found by resource name
 * and check the toasts, the screens started and the OnLoginCallback message sent to Unity. Helpers
 * chain the screens: chooser starts the game and opens the login chooser, next clicks a button and
 * waits for the activity it starts, act types fields and clicks, and expect also waits for a
 * toast. Accounts are created directly on the server over HTTP. The counter n gives every call a
 * fresh email or number, so tests never clash over accounts the server already holds.
 */
package com.alvavel.apo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailRegisterActivity;
import com.melretec.ossdk.agent.ui.OSForgetPasswordActivity;
import com.melretec.ossdk.agent.ui.OSPhoneLoginActivity;
import com.melretec.ossdk.agent.ui.OSPhoneRegisterActivity;
import com.melretec.ossdk.agent.ui.OSSelectRecoveryModeActivity;
import com.melretec.ossdk.agent.ui.OSSettingPwdActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.alvavel.apo.SdkTestSupport.await;
import static com.alvavel.apo.SdkTestSupport.openNext;
import static com.alvavel.apo.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4, jobs 4-8: the email and phone screens, from UnityCall.login to Unity's OnLoginCallback,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Shared by every test in the class and incremented on each use, so no two generated accounts
     * are alike.
     */
    private static int n;
    /**
     * Set by chooser; reopen starts the chooser again from this activity.
     */
    private MainActivity game;

    @Test
    public void emailRegisterLogsIn() throws Exception {
        Activity reg = next(next(chooser(), "rl_email_login", OSEmailLoginActivity.class), "btn_register", OSEmailRegisterActivity.class);
        // fromType2 2 (from the email login): the phone button opens phone registration.
        assertEquals(res("fyos_vip_add"), text(next(reg, "btn_phone_register", OSPhoneRegisterActivity.class), "tv_title"));
        // Registering logs the new account straight in.
        act(reg, "btn_login", "et_account", email(), "et_pwd", "secret1");
        loggedIn();
    }

    @Test
    public void emailRegisterChecksAndRefusal() throws Exception {
        String taken = emailAccount("secret1");
        Activity reg = next(next(phoneLogin(), "btn_register", OSPhoneRegisterActivity.class), "btn_email_register", OSEmailRegisterActivity.class);
        expect(reg, "btn_login", res("fyos_account_is_not_email"), "et_account", "no-email", "et_pwd", "secret1");
        // Fields typed earlier stay in place, so each expect gives only the field it changes. Here
        // the account changes to taken, and the five-character password fails the length check.
        expect(reg, "btn_login", res("fyos_input_correct_pwd"), "et_account", taken, "et_pwd", "12345");
        // Unticking the agreement makes the otherwise valid input fail with the agreement toast,
        // and ticking it again restores the input.
        click(reg, "cb_register_agreement");
        expect(reg, "btn_login", res("fyos_agreement"), "et_pwd", "secret1");
        click(reg, "cb_register_agreement");
        // Every local check now passes, so the server's refusal reaches the user as a toast and
        // the screen stays open.
        expect(reg, "btn_login", "Email already registered");
        assertFalse(reg.isFinishing());
        // fromType2 1 (from phone registration): the phone button only goes back.
        click(reg, "btn_phone_register");
        assertTrue(reg.isFinishing());
    }

    @Test
    public void emailLoginRemembersAccountsInDropdown() throws Exception {
        String a = emailAccount("secret1"), b = emailAccount("secret2");
        act(next(chooser(), "rl_email_login", OSEmailLoginActivity.class), "btn_login", "et_account", a, "et_pwd", "secret1");
        loggedIn();
        // The second login goes through reopen, because the saved user would otherwise take the
        // quick-login path.
        act(reopen("rl_email_login", OSEmailLoginActivity.class), "btn_login", "et_account", b, "et_pwd", "secret2");
        loggedIn();
        Activity login = reopen("rl_email_login", OSEmailLoginActivity.class);
        click(login, "iv_multi_account");
        ListView list = popupList();
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first. Deleting row 1 removes a, so picking row 0 below fills in b with
        // its saved password.
        delete(list, 1);
        click(login, "iv_multi_account");
        list = popupList();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(b + "secret2", text(login, "et_account") + text(login, "et_pwd"));
    }

    @Test
    public void emailLoginChecksAndRefusal() throws Exception {
        String a = emailAccount("secret1");
        Activity login = next(chooser(), "rl_email_login", OSEmailLoginActivity.class);
        // "a@" fails the email format check before the password is looked at.
        expect(login, "btn_login", res("fyos_account_is_not_email"), "et_account", "a@");
        expect(login, "btn_login", res("fyos_input_correct_pwd"), "et_account", a, "et_pwd", "12345");
        // The account a and the earlier password field are kept and only the password changes, so
        // this time the server refuses the login.
        expect(login, "btn_login", "Wrong email or password", "et_pwd", "wrong12");
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordByEmail() throws Exception {
        String a = emailAccount("secret1");
        Activity login = next(chooser(), "rl_email_login", OSEmailLoginActivity.class);
        Activity reset = next(next(login, "rela_forget_pwd", OSSelectRecoveryModeActivity.class), "btn_email_recovery", OSForgetPasswordActivity.class);
        // The empty account field is checked before its format.
        expect(reset, "btn_send", res("fyos_account_is_empty"));
        expect(reset, "btn_send", res("fyos_account_is_not_email"), "et_account", "a.b");
        expect(reset, "btn_send", res("fyos_reset_mail_sent"), "et_account", a);
        assertTrue(server.resetMails().toString().contains(a));
        // With mobile off the link goes straight to the email reset.
        mobile("0");
        next(login, "rela_forget_pwd", OSForgetPasswordActivity.class);
        mobile("1");
    }

    @Test
    public void forgottenPasswordByPhone() throws Exception {
        String m = phone();
        Activity login = phoneLogin();
        // The account is created with the area code the screen shows by default, so the later
        // login matches it.
        phoneAccount(text(login, "tv_area_code"), m);
        Activity reg = next(next(login, "rela_forget_pwd", OSSelectRecoveryModeActivity.class), "btn_phone_recovery", OSPhoneRegisterActivity.class);
        assertEquals(res("fyos_find_pwd_by_phone_num"), text(reg, "tv_title"));
        // Recovery reuses the phone-register screen with its own title, and after the SMS step the
        // password screen resets the password.
        expect(smsStep(reg, m), "btn_confirm", res("fyos_reset_pwd_success"), "et_pwd", "newpwd1");
        act(login, "btn_login", "et_phone_num", m, "et_pwd", "newpwd1");
        loggedIn();
    }

    @Test
    public void phoneRegisterLogsIn() throws Exception {
        Activity pwd = smsStep(next(phoneLogin(), "btn_register", OSPhoneRegisterActivity.class), phone());
        expect(pwd, "btn_confirm", res("fyos_input_correct_pwd"), "et_pwd", "123");
        act(pwd, "btn_confirm", "et_pwd", "secret1");
        loggedIn();
    }

    @Test
    public void phoneRegisterChecksAndRefusals() throws Exception {
        String taken = phone();
        Activity reg = next(phoneLogin(), "btn_register", OSPhoneRegisterActivity.class);
        phoneAccount(text(reg, "tv_area_code"), taken);
        expect(reg, "btn_send_code", res("fyos_please_input_valid_num"), "et_phone_num", "12");
        // The number is valid, so the two-digit code is what fails.
        expect(reg, "btn_next", res("fyos_please_input_valid_code"), "et_phone_num", phone(), "et_msg_code", "12");
        // Both number and code are invalid here and the number toast appears, so the number is
        // checked before the code on next.
        expect(reg, "btn_next", res("fyos_account_is_not_phone_num"), "et_phone_num", "12");
        click(reg, "cb_register_agreement");
        // Both fields are valid, so only the unticked agreement blocks the step.
        expect(reg, "btn_next", res("fyos_agreement"), "et_phone_num", phone(), "et_msg_code", "012345");
        click(reg, "cb_register_agreement");
        // A refused send makes the button ready again at once.
        expect(reg, "btn_send_code", "Phone number already registered", "et_phone_num", taken);
        assertTrue(v(reg, "btn_send_code").isEnabled());
        assertEquals(res("fyos_send_code"), text(reg, "btn_send_code"));
        // A fresh number sends fine, but the code field still holds 012345, which the server
        // rejects.
        act(reg, "btn_send_code", "et_phone_num", phone());
        expect(reg, "btn_next", "Wrong verification code");
        // No password screen was started after the wrong code.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void phoneLoginWithAreaCodeAndSavedAccounts() throws Exception {
        String m = phone();
        phoneAccount("+65", m);
        Activity login = phoneLogin();
        click(login, "tv_area_code");
        // Row 4 must set +65, the code the account was made with, or the login below fails.
        popupList().performItemClick(null, 4, 4);
        act(login, "btn_login", "et_phone_num", m, "et_pwd", "secret1");
        loggedIn();
        login = reopen("rl_phone_login", OSPhoneLoginActivity.class);
        click(login, "iv_multi_phone");
        // Picking the saved account fills in the area code, the number and the password.
        popupList().performItemClick(null, 0, 0);
        assertEquals("+65" + m + "secret1", text(login, "tv_area_code") + text(login, "et_phone_num") + text(login, "et_pwd"));
        click(login, "iv_multi_phone");
        // Deleting the only saved account empties the stored list.
        delete(popupList(), 0);
        assertTrue(AccountUtil.getAccounts().isEmpty());
        // Without the last-user record the next login opens the chooser, not the quick login.
        assertNull(AccountUtil.getLastUser());
    }

    @Test
    public void phoneLoginChecksAndRefusal() throws Exception {
        String m = phone();
        Activity login = phoneLogin();
        phoneAccount(text(login, "tv_area_code"), m);
        expect(login, "btn_login", res("fyos_account_is_not_phone_num"), "et_phone_num", "1a");
        expect(login, "btn_login", res("fyos_input_correct_pwd"), "et_phone_num", m, "et_pwd", "1");
        expect(login, "btn_login", "Wrong phone number or password", "et_pwd", "wrong12");
        assertFalse(login.isFinishing());
    }

    /** The game starts and asks for a login; the chooser opens. */
    private Activity chooser() throws Exception {
        game = SdkTestSupport.startGame().get();
        // FoyoOSSDK, a singleton kept by this class's tests, ignores login calls within 2 s.
        Field last = FoyoOSSDK.class.getDeclaredField("lastLoginTime");
        last.setAccessible(true);
        // Zeroing the timestamp lets each test's login through, whenever the previous login ran.
        last.setLong(FoyoOSSDK.getInstance(), 0);
        UnityCall.login(game);
        return openNext(game, OS3LoginActivity.class);
    }

    private Activity phoneLogin() throws Exception {
        return next(chooser(), "rl_phone_login", OSPhoneLoginActivity.class);
    }

    /**
     * After a login in the same test: the saved user would get the quick login, so the chooser is
     * opened as its "other account" link does.
     */
    private <T extends Activity> T reopen(String row, Class<T> screen) {
        OS3LoginActivity.start(game, 0, true);
        return next(openNext(game, OS3LoginActivity.class), row, screen);
    }

    /** Sends the SMS code (the button counts down), types it and goes on to the password screen. */
    private static Activity smsStep(Activity reg, String m) {
        // serialNumber is static: clear what an earlier test left.
        OSPhoneRegisterActivity.serialNumber = "";
        // Typed with a space, as users do: every step uses the number without it.
        act(reg, "btn_send_code", "et_phone_num", m.substring(0, 3) + " " + m.substring(3));
        // serialNumber is set once the server has answered the send, so the countdown checks below
        // run after that.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !OSPhoneRegisterActivity.serialNumber.isEmpty();
            }
        });
        assertFalse(v(reg, "btn_send_code").isEnabled());
        assertEquals("60s", text(reg, "btn_send_code"));
        // Advancing the main looper by 10 s moves the countdown from 60 to 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50s", text(reg, "btn_send_code"));
        ((TextView) v(reg, "et_msg_code")).setText(server.smsCode(text(reg, "tv_area_code"), m));
        return next(reg, "btn_next", OSSettingPwdActivity.class);
    }

    private static void loggedIn() {
        String message = SdkTestSupport.awaitMessage("OnLoginCallback");
        // Cleared after reading, so a later check only sees newer messages.
        UnityPlayer.messages.clear();
        // The callback's Code must be "0", and the message is the assertion text so that a failure
        // shows it.
        assertTrue(message, message.contains("\"Code\":\"0\""));
    }

    /** Changes the server's mobile flag and loads the config again. */
    private static void mobile(final String flag) {
        server.settings.put("mobile", flag);
        // The config is fetched asynchronously, so the test polls until SdkConfig reflects the new
        // flag.
        AccountApi.getInstance().requestInit();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkConfig.getInstance().isMobileEnabled() == flag.equals("1");
            }
        });
    }

    private static void delete(ListView list, int row) {
        // Builds a fresh view for the row and clicks its delete icon, which uses the same listener
        // as a real tap.
        list.getAdapter().getView(row, null, list).findViewById(id("iv_delete", "id")).performClick();
    }

    private static ListView popupList() {
        // Takes the most recently shown popup in the whole app and requires it to be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(id("lv_userlist", "id"));
    }

    /** Accounts on the server, made by its own requests. */
    private static String emailAccount(String pwd) throws Exception {
        String a = email();
        post("user/register", "email=" + a + "&password=" + pwd);
        return a;
    }

    private static void phoneAccount(String area, String m) throws Exception {
        // URLEncoder turns the "+" of a code such as "+65" into %2B, so the form does not decode
        // it as a space.
        String f = "areaCode=" + URLEncoder.encode(area, "UTF-8") + "&mobile=" + m;
        // The send returns a serial, and the serial plus the code the server recorded complete the
        // registration with password secret1.
        String serial = post("sms/send", f + "&type=1").getString("serial");
        post("user/phoneRegister", f + "&serial=" + serial + "&code=" + server.smsCode(area, m) + "&password=secret1");
    }

    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Parses only the first line of the response as JSON and requires code 0 before returning
        // its data object.
        JSONObject answer = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").nextLine());
        assertEquals(0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    /** Clicks the button and opens the screen it starts (some start after a server answer). */
    private static <T extends Activity> T next(final Activity from, String button, Class<T> screen) {
        click(from, button);
        // Some screens start only after a server answer, so this polls until an activity has been
        // started.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return openNext(from, screen);
    }

    /** Types the (field id, text) pairs and clicks the button. */
    private static void act(Activity a, String button, String... fields) {
        // fields alternates view id and text, so it must hold an even number of entries.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) v(a, fields[i])).setText(fields[i + 1]);
        }
        click(a, button);
    }

    /** act, then waits for the toast. */
    private static void expect(Activity a, String button, final String toast, String... fields) {
        act(a, button, fields);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String email() {
        return "user" + (++n) + "@example.com";
    }

    private static String phone() {
        // For example, n = 0 gives "13900010001".
        return "139000" + (10000 + ++n);
    }

    private static int id(String name, String type) {
        Context c = RuntimeEnvironment.getApplication();
        // Looks up an id by resource name and type in the app's package, and gets 0 when there is
        // no such resource.
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    private static String res(String name) {
        return RuntimeEnvironment.getApplication().getString(id(name, "string"));
    }

    private static View v(Activity a, String name) {
        return a.findViewById(id(name, "id"));
    }

    private static void click(Activity a, String name) {
        v(a, name).performClick();
    }

    private static String text(Activity a, String name) {
        return ((TextView) v(a, name)).getText().toString();
    }
}

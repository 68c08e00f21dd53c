/*
 * Robolectric tests of the SDK's core work as the game triggers it through UnityCall. They cover
 * init with and without a config, the BiSend role reports, crash capture and upload, language,
 * device id, debug logging, and logout together with Facebook login. The methods run in name order
 * because a_ must see an uninitialized SdkConfig before b_ loads a config. Init results arrive
 * through an OSInitStatusListener into the status map, and effects on the server side are read
 * from the server's recorded reports and crashes.
 */
package com.alvavel.apo;

import android.Manifest;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.common.CrashHandler;
import com.melretec.ossdk.agent.jsbridge.WebJsBridge;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.net.DomainConfig;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.SessionUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.alvavel.apo.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's core jobs as the game drives them. a_ runs first: once a config has arrived,
 * SdkConfig stays initialized for the rest of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreTest {
    /** Init status code -> message. */
    private final Map<Integer, String> status = new HashMap<>();

    /**
     * Records each init callback by its code; a later callback with the same code overwrites the
     * earlier message.
     */
    private void listenInit() {
        FoyoOSSDK.getInstance().setInitStatusListener(new OSInitStatusListener() {
            @Override
            public void callbackStatus(int code, String msg) {
                status.put(code, msg);
            }
        });
    }

    /**
     * Blocks until the given code has arrived and then returns its message.
     */
    private String awaitStatus(final int code) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.containsKey(code);
            }
        });
        return status.get(code);
    }

    private static String code(String message) throws Exception {
        return new JSONObject(message).getString("Code");
    }

    /** Reports that carry a role (only BiSend's, in this class). */
    private static List<Map<String, String>> roleReports() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : server.reports()) {
            if (r.containsKey("roleId")) {
                out.add(r);
            }
        }
        return out;
    }

    @Test
    public void a_noConfigWhenServerUnreachableOrGameIdMissing() throws Exception {
        listenInit();
        // Nothing listens on port 1 of the loopback address, so init cannot fetch a config.
        DomainConfig.API.setDomain("http://127.0.0.1:1/");
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityCall.onUnityStart(game);
        awaitStatus(1);
        // Starting the game also requests the storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        UnityCall.login(game);
        // Without a config, login answers at once with Code 2.
        assertEquals("2", code(lastMessage("OnLoginCallback")));

        // game id 0: told at once, still reported, and the server refuses
        DomainConfig.API.setDomain(null);
        // Rewrites the manifest meta-data so that the next start reads game id 0.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putInt("melretec_game_id", 0);
        status.clear();
        // The report count before this start gives the index of the report this start sends.
        int reports = server.reports().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Unknown game", awaitStatus(1));
        awaitStatus(3);
        // The report carries gameId 0 even though init is refused.
        assertEquals("0", server.reports().get(reports).get("gameId"));
        assertFalse(SdkConfig.getInstance().isInitialized());
    }

    @Test
    public void b_initTakesTheConfigThenStartsCrashHandlerAndFacebook() {
        // The defaults are copied here and put back after init, so later tests see them.
        Map<String, String> saved = new HashMap<>(server.settings);
        server.settings.put("mobile", "0");
        server.settings.put("phonecode", "Chile:+56");
        server.settings.put("agreementContent", "terms");
        // The stat domain points nowhere until the config replaces it, as the assertion below
        // checks.
        DomainConfig.STAT.setDomain("http://127.0.0.1:1/");
        // Cleared so that the assertSame below proves init installed CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        listenInit();
        startGame();
        awaitStatus(0);
        server.settings.putAll(saved);
        SdkConfig config = SdkConfig.getInstance();
        assertEquals(server.base() + "stat/", DomainConfig.STAT.getDomain());
        assertFalse(config.isMobileEnabled());
        assertTrue(config.isPasswordEnabled() && config.isFloatingEnabled() && config.isAgreed());
        assertEquals("terms", config.getAgreementText());
        // The phonecode setting "Chile:+56" becomes this JSON list of one country and code.
        assertEquals("{\"phonecode\":[{\"country\":\"Chile\",\"code\":\"+56\"}]}", config.getAreaCodeJson());

        // Idling the looper for 1 s lets the scheduled start of the crash handler and Facebook
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("activateApp com.alvavel.apo", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    @Test
    public void biSendReportsRoleEventsAndSkipsMalformedJson() throws Exception {
        startGame();
        String[] keys = {"roleId", "roleName", "roleLevel", "roleVipLevel", "serverId", "serverName", "roleCreateTime"};
        // Truncated JSON is logged under "JSON exception" and produces no role report.
        UnityCall.BiSend("{\"type\":10,");
        assertFalse(ShadowLog.getLogsForTag("JSON exception").isEmpty());
        for (int type = 10; type <= 12; type++) {
            JSONObject role = new JSONObject().put("type", type);
            for (String key : keys) {
                // Each field gets a distinct value such as roleId10, so the reports can be told
                // apart below.
                role.put(key, key + type);
            }
            UnityCall.BiSend(role.toString());
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return roleReports().size() >= 3;
            }
        });
        List<Map<String, String>> got = roleReports();
        assertEquals(3, got.size());
        // Types 10, 11 and 12 are expected as 108, 107 and 109, in the order they were sent.
        String[] types = {"108", "107", "109"};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], got.get(i).get("type"));
            for (String key : keys) {
                assertEquals(key + (10 + i), got.get(i).get(key));
            }
        }
    }

    @Test
    public void crashIsSavedThenReachesServerAndListener() throws Exception {
        ActivityController<MainActivity> game = startGame();
        game.recreate();
        final List<String> heard = new ArrayList<>();
        FoyoOSSDK.getInstance().setCrashInfoListener(new OSCrashInfoListener() {
            @Override
            public void crashInfo(String content, String text) {
                heard.add(text);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        int from = server.crashes().size();
        // Calling the installed handler directly records the crash without ending the test
        // process.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom \"here\""));

        final File[] saved = new File(game.get().getExternalCacheDir(), "foyogame/log").listFiles();
        assertEquals(1, saved.length);
        // The file name is "crash" followed by 14 digits and ".trace".
        assertTrue(saved[0].getName().matches("crash\\d{14}\\.trace"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file is deleted once it has been uploaded, so its absence marks the upload
                // as done.
                return !saved[0].exists();
            }
        });
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).contains("boom"));
        List<Map<String, String>> got = server.crashes().subList(from, server.crashes().size());
        // Two requests arrive: first a markdown message with the text the listener heard, then the
        // saved file by name.
        assertEquals(2, got.size());
        assertEquals(heard.get(0), new JSONObject(got.get(0).get("content")).getJSONObject("markdown").getString("text"));
        assertEquals(saved[0].getName(), got.get(1).get("name"));
    }

    @Test
    public void languageUuidAndDebug() {
        startGame();
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        sdk.switchLanguage(3);
        assertEquals("3", new WebJsBridge().js_getLanguageSetting());
        // The device id stays the same across calls.
        assertEquals(sdk.getDeviceUuid(), sdk.getDeviceUuid());
        sdk.setDebug(false);
        LogUtil.debug("quiet");
        sdk.setDebug(true);
        LogUtil.debug("loud");
        String printed = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OSSDK")) {
            printed += item.type == Log.DEBUG ? item.msg + ";" : "";
        }
        // While debug was off LogUtil.debug printed nothing, so only the message logged after
        // debug came back on appears.
        assertEquals("loud;", printed);
    }

    @Test
    public void logoutEndsTheFacebookSession() throws Exception {
        ActivityController<MainActivity> controller = startGame();
        MainActivity game = controller.get();
        UnityCall.logout();
        // Logging out with nobody logged in still answers Code 3.
        assertEquals("3", code(lastMessage("OnLoginCallback")));

        UnityCall.login(game);
        OS3LoginActivity chooser = openNext(game, OS3LoginActivity.class);
        chooser.findViewById(chooser.getResources().getIdentifier("tv_facebook_login", "id", game.getPackageName())).performClick();
        UnityPlayer.messages.clear();
        openNext(chooser, OSQuickLoginActivity.class);
        // Hands the game activity the Facebook result for user fb7, as if the Facebook screen had
        // returned it.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), MainActivity.RESULT_OK,
                new android.content.Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb7").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t"));
        assertEquals("0", code(awaitMessage("OnLoginCallback")));
        // The pause and resume cycle brings up the float button once someone is logged in.
        controller.pause().resume();
        assertTrue(FoyoOSSDK.getInstance().getFloatView().isShowing());
        assertNotNull(LoginManager.getInstance().getCurrentAccessToken());

        UnityPlayer.messages.clear();
        UnityCall.logout();
        // Logout must clear the Facebook token, the current user, the float button and the session
        // token, and answer Code 3 with an empty UID.
        JSONObject answer = new JSONObject(lastMessage("OnLoginCallback"));
        assertEquals("3", answer.getString("Code"));
        assertEquals("", answer.getString("UID"));
        assertNull(LoginManager.getInstance().getCurrentAccessToken());
        assertNull(AccountUtil.getCurrentUser());
        assertFalse(FoyoOSSDK.getInstance().getFloatView().isShowing());
        assertEquals("", SessionUtil.getToken());
    }
}

/*
 * Checks UnityCall's static device calls against states set through Robolectric shadows. A fresh
 * game is started before each test, so the calls have a context. The tests cover the wake lock,
 * the wifi state, free disk space, values from the manifest, the clipboard and the media scan
 * broadcast.
 */
package com.alvavel.apo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * UnityCall's device calls, on the game's MainActivity (which has called SetContext).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityDeviceTest {
    private MainActivity game;

    @Before
    public void start() {
        game = SdkTestSupport.startGame().get();
    }

    @Test
    public void wakeLockHeldThenReleased() {
        UnityCall.setAlwaysAwake(true);
        // getLatestWakeLock gives the wake lock created last, so this checks the lock that
        // setAlwaysAwake(true) acquired.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        UnityCall.setAlwaysAwake(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void isWifiFollowsTheConnection() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checked once connected and once disconnected, so a fixed answer cannot pass both rounds.
        for (boolean on : new boolean[]{true, false}) {
            // Replaces the wifi network info on the shadow. isWIFI must give true for CONNECTED
            // and false for DISCONNECTED.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            assertEquals(on, UnityCall.isWIFI());
        }
    }

    @Test
    public void freeDiskSpaceCountsPast2GB() {
        // 2,000,000 free blocks of 4096 bytes
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000000, 2000000, 2000000);
        assertEquals("8192000000", UnityCall.getfreeDiskSpaceInBytes());
    }

    @Test
    public void appInfoFromTheManifest() {
        assertEquals("com.alvavel.apo", UnityCall.GetPackageName(game));
        // Given null instead of a context, it must give the fixed value ExampleStudio.
        assertEquals("ExampleStudio", UnityCall.GetPackageName(null));
        assertEquals("1.0.1", UnityCall.GetClientVersion(game));
        // 3 comes from the ServerlistId meta-data in the manifest; when that key is removed below,
        // the call must give 0.
        assertEquals(3, UnityCall.GetServerlistId(game));
        // Changes the package info the package manager hands out, so the next GetServerlistId sees
        // the key gone.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("ServerlistId");
        assertEquals(0, UnityCall.GetServerlistId(game));
    }

    @Test
    public void clipboardGivesTheTextBack() throws Exception {
        ClipboardManager system = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Set through the system service, as another app would do, so getTextFromClipboard must
        // read the real primary clip.
        system.setPrimaryClip(ClipData.newPlainText("other app", "pasted"));
        assertEquals("pasted", UnityCall.getTextFromClipboard());
        // A round trip: the text copied by UnityCall must be what it reads back.
        UnityCall.copyTextToClipboard("code 42");
        assertEquals("code 42", UnityCall.getTextFromClipboard());
    }

    /** A missing file (Robolectric's legacy graphics can't decode a real one through MediaStore). */
    @Test
    public void savePhotoOfAMissingFileStillScans() {
        File missing = new File(game.getCacheDir(), "none.png");
        // The file does not exist, yet exactly one broadcast is expected.
        UnityCall._SavePhoto(game, missing.getPath());
        // The application's shadow records the broadcasts sent from the app's contexts.
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        // The data must be a file: URI of the exact path, so the scan is for that one file.
        assertEquals("file://" + missing.getPath(), sent.get(0).getDataString());
    }
}

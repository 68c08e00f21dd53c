/*
 * Robolectric tests of the runtime permissions the SDK requests on the game's MainActivity after
 * init. answer plays the system's part: it grants or refuses the latest request and passes the
 * result to the activity, which then makes its next request. pressPositive confirms the dialog
 * shown after a refusal. Requests come one permission at a time in a fixed order, and
 * UnityCall.isFinishAllPermission reports whether a set of five is held.
 */
package com.alvavel.apo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.Manifest.permission.*;
import static com.alvavel.apo.SdkTestSupport.startGame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the permissions the SDK asks for from init on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** The user answers the game's last request (0 grants, -1 refuses), as the system delivers it. */
    static PermissionsRequest answer(MainActivity a, int result) {
        // Reads the activity's latest request, so each call answers the one the previous answer
        // led to.
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Grants in the application first, so later permission checks match the result passed in;
        // a refusal leaves the state unchanged.
        if (result == 0) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        // A single result fits because each request names one permission.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result});
        return r;
    }

    static void pressPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click, such as a new request, runs before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPermissionIsAskedOnceThePreviousIsGranted() {
        MainActivity a = startGame().get();
        // Granting each in turn yields the next in this order: storage, location, phone state,
        // audio, contacts.
        for (String p : new String[]{WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, READ_PHONE_STATE, RECORD_AUDIO, READ_CONTACTS}) {
            assertArrayEquals(new String[]{p}, answer(a, 0).requestedPermissions);
        }
    }

    @Test
    public void refusalAsksAgainOrOpensTheSettings() {
        ActivityController<MainActivity> game = startGame();
        MainActivity a = game.get();
        // With the rationale flag on, the dialog's positive button asks for the same permission
        // again as a new request.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        PermissionsRequest refused = answer(a, -1);
        pressPositive();
        PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(refused, again);
        assertArrayEquals(refused.requestedPermissions, again.requestedPermissions);

        // With the flag off, the button opens the app's settings page for a result. After granting
        // there and resuming, location is asked next.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        answer(a, -1);
        pressPositive();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.alvavel.apo", settings.getDataString());
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        game.pause().resume();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void finishedOnlyWithAllFivePermissions() {
        MainActivity a = startGame().get();
        // Four are not enough: CAMERA completes the set, while location and contacts are not part
        // of it.
        shadowOf(a.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO);
        assertFalse(UnityCall.isFinishAllPermission(a));
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        assertTrue(UnityCall.isFinishAllPermission(a));
    }
}

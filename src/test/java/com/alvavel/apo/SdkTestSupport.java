/*
 * Starts the game for the tests and waits on asynchronous results by running the main looper.
 * startGame clears recorded Unity messages, builds MainActivity, drops the screen init started,
 * calls onUnityStart and waits until SdkConfig reports initialized. await polls a condition
 * between looper runs. awaitMessage and lastMessage read UnityPlayer.messages newest first.
 * openNext turns the latest started intent into a live screen. All of them share the one
 * AccountServer held here.
 */
package com.alvavel.apo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melretec.ossdk.agent.manager.SdkConfig;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as the device would: the stand-in server on the manifest's port, MainActivity
 * (which inits the SDK), then the Unity side's onUnityStart.
 */
public class SdkTestSupport {
    /**
     * Static, so the server is created once, when this class loads, and every test in the same JVM
     * shares it.
     */
    public static final AccountServer server = AccountServer.start(18931);

    public static ActivityController<MainActivity> startGame() {
        // Cleared first so that lastMessage cannot return a message left by an earlier test in the
        // same JVM.
        UnityPlayer.messages.clear();
        // setup() takes the activity through create, start, resume and visible, so init has
        // already run when this returns.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The system's permission screen that init asks for is not one of the game's screens.
        shadowOf(game.get()).clearNextStartedActivities();
        UnityCall.onUnityStart(game.get());
        // Returns only once the SDK reports initialized; otherwise await fails the test.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkConfig.getInstance().isInitialized();
            }
        });
        return game;
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive from another thread.
     */
    public static void await(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds with 20 ms of sleep each, so about 10 seconds plus the time spent
            // idling before the test fails.
            for (int i = 0; i < 500; i++) {
                // Idling runs the tasks posted to the main thread, including those posted by
                // background network answers, before the condition is checked again.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Also turns an exception from the condition, or an interrupt during the sleep, into a
            // test failure.
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /**
     * Waits until Unity has got a message for the method, and returns the last one.
     */
    public static String awaitMessage(final String method) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastMessage(method) != null;
            }
        });
        // Read again after the wait, so a newer message for the same method that came meanwhile is
        // the one returned.
        return lastMessage(method);
    }

    public static String lastMessage(String method) {
        // Holds the list's lock while scanning from the end, so the newest entry whose element 1
        // equals the method wins. Its element 2 is returned, and null means none has come yet.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }

    /**
     * Opens the screen started last, as the system would (Robolectric keeps one queue of started
     * screens for the app, newest first).
     */
    public static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so a second call moves on to the
        // next screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Fails when the newest started screen is of another class, for example a screen from init
        // that was not cleared.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the same intent so that the screen gets its extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

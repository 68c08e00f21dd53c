/*
 * Runs a guest login from start to finish. It starts the game, asks UnityCall to log in, opens the
 * chooser screen that login started and clicks its guest button. It then waits until Unity has
 * received OnLoginCallback and prints where the SDK ran and which screen opened.
 */
package com.alvavel.apo;

import com.melretec.ossdk.agent.ui.OS3LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the game's MainActivity under Robolectric against the stand-in server, then
 * the Unity side: onUnityStart, login, and a guest login on the chooser that opens.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void play() {
        MainActivity game = SdkTestSupport.startGame().get();
        System.out.println("SDK initialized against " + SdkTestSupport.server.base());

        UnityCall.login(game);
        // Login must have started OS3LoginActivity as the newest screen; openNext builds it so
        // that its views can be clicked.
        OS3LoginActivity chooser = SdkTestSupport.openNext(game, OS3LoginActivity.class);
        System.out.println("Screen opened: " + chooser.getClass().getName());

        // The id is looked up by name. getIdentifier gives 0 when no id is named tv_guest_login,
        // and findViewById then gives null.
        chooser.findViewById(chooser.getResources().getIdentifier("tv_guest_login", "id", chooser.getPackageName())).performClick();
        // The test passes only if Unity gets an OnLoginCallback message within await's time limit.
        SdkTestSupport.awaitMessage("OnLoginCallback");
        SdkTestSupport.server.stop();
    }
}

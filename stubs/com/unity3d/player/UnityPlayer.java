// Stand-in for the Unity engine's player class: receives the messages the Java side sends to the game's scripts.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /**
     * Every message sent, in order, as {obj, method, msg}, for the example host and tests to read.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only prints and records the message; Unity instead delivers msg to method on the GameObject
     * named obj.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
        messages.add(new String[]{obj, method, msg});
    }
}

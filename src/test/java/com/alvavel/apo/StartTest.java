/*
 * Starts the game and checks the first report AccountServer received during init: its type must be
 * 101 and its gameId 1001.
 */
package com.alvavel.apo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The start: MainActivity inits the SDK against the stand-in server until SdkConfig holds the config.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityGetsTheConfig() {
        SdkTestSupport.startGame();
        // Only the report at index 0 is checked, and its fields are compared as strings.
        Map<String, String> first = SdkTestSupport.server.reports().get(0);
        assertEquals("101", first.get("type"));
        assertEquals("1001", first.get("gameId"));
    }
}

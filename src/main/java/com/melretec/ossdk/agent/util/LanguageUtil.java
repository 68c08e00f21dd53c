/*
 * Stores the game's chosen language code in the SDK preferences and reads it back.
 */
package com.melretec.ossdk.agent.util;

/**
 * The language the game chose for the SDK's pages, kept in the preferences.
 */
public class LanguageUtil {
    private static final String KEY = "language";

    public static void setLanguage(int type) {
        AppUtil.getPreferences().edit().putInt(KEY, type).apply();
    }

    public static int getLanguage() {
        // Gives 0 when no language has been set yet.
        return AppUtil.getPreferences().getInt(KEY, 0);
    }
}

/*
 * Turns resource names into ids at run time through the current activity's resources and package
 * name, so every call needs FoyoOSSDK's activity to be set.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;

import com.melretec.ossdk.agent.FoyoOSSDK;

/**
 * Looks the SDK's resources up by name in the app's package, so the SDK needs no R class.
 */
public class ResUtil {

    private static int getIdentifier(String name, String type) {
        Context context = FoyoOSSDK.getInstance().getActivity();
        // Android's getIdentifier returns 0 when the name is not found, and every getter here
        // passes that 0 on to its caller.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static String getString(String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return FoyoOSSDK.getInstance().getActivity().getString(getStringId(name));
    }
}

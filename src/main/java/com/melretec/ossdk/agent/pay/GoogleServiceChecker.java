/*
 * Asks the Google Play services library for its status on every call and caches nothing, so a
 * status that changes later shows on the next call.
 */
package com.melretec.ossdk.agent.pay;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * 0 when Google Play services can be used; otherwise the services' error code (7 network error,
 * 8 internal error, others mean missing or unusable).
 */
public class GoogleServiceChecker {
    public static int getStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}

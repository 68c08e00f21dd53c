/*
 * Singleton handler that asks for ACCESS_FINE_LOCATION at index 2, which gives request code 102,
 * and shows the fyos_permission_location tip when refused.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;

public class LocationPermission extends SinglePermission {
    private static final LocationPermission INSTANCE = new LocationPermission();

    private LocationPermission() {
        super(Manifest.permission.ACCESS_FINE_LOCATION, 2, "fyos_permission_location");
    }

    public static LocationPermission getInstance() {
        return INSTANCE;
    }
}

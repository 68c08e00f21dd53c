/*
 * Singleton handler that asks for RECORD_AUDIO at index 4, which gives request code 104, and shows
 * the fyos_permission_audio tip when refused.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;

public class AudioPermission extends SinglePermission {
    private static final AudioPermission INSTANCE = new AudioPermission();

    private AudioPermission() {
        super(Manifest.permission.RECORD_AUDIO, 4, "fyos_permission_audio");
    }

    public static AudioPermission getInstance() {
        return INSTANCE;
    }
}

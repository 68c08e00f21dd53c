/*
 * One callback carries every init outcome; AccountApi.requestInit sends status 0 or 1 with a
 * message.
 */
package com.melretec.ossdk.agent.listener;

/**
 * Init status: 0 ready, 1 config request failed, 2 Google service problem, 3 game id missing,
 * 4 Google pay key missing, 6 Google service not supported.
 */
public interface OSInitStatusListener {
    void callbackStatus(int status, String message);
}

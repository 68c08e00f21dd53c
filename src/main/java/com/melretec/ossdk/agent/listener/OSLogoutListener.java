/*
 * Callbacks the game implements to learn whether a logout succeeded or failed.
 */
package com.melretec.ossdk.agent.listener;

public interface OSLogoutListener {
    void LogoutSuccess();

    void LogoutFailed();
}

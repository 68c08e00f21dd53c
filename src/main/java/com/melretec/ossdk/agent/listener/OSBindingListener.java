/*
 * Callback the game implements to hear whether a bind succeeded or failed, with a message.
 */
package com.melretec.ossdk.agent.listener;

/**
 * Result of binding a visitor account to an email or phone number.
 */
public interface OSBindingListener {
    void bindSuccess();

    void bindFailed(String message);
}

/*
 * Callback for screens that must refresh when the saved account list changes.
 */
package com.melretec.ossdk.agent.listener;

/**
 * Told when a saved account is added or removed.
 */
public interface AccountChangeListener {
    void onAccountChanged();
}

/*
 * Singleton that passes one account-change event to every registered listener, in registration
 * order. A listener added twice is called twice, and each removeListener call drops one copy.
 */
package com.melretec.ossdk.agent.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that tells every registered screen when the saved accounts change.
 */
public class AccountListenerHub {
    private final List<AccountChangeListener> listeners = new ArrayList<>();

    private AccountListenerHub() {
    }

    public static AccountListenerHub getInstance() {
        return Holder.instance;
    }

    public void addListener(AccountChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AccountChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyAccountChanged() {
        // Loops over a copy, so a listener can remove itself during the call without a
        // ConcurrentModificationException.
        for (AccountChangeListener listener : new ArrayList<>(listeners)) {
            listener.onAccountChanged();
        }
    }

    private static class Holder {
        private static AccountListenerHub instance = new AccountListenerHub();
    }
}

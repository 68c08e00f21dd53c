// Stand-in for the billing library's client listener (an obfuscated library; the stand-in keeps its names).
package com.google.pay;

import android.util.Log;

public abstract class b {

    /** Whether the service reports a problem. */
    public abstract void a(boolean isSupport);

    /** A service status. */
    public abstract void a(int status);

    /** An order to consume. */
    public abstract void a(OrderParam orderParam);

    /** Consumed. */
    public abstract void a();

    /** Purchased. */
    public abstract void a(Purchase purchase);

    /** Cancelled. */
    public void b() {
        Log.i("pay", "purchase cancelled");
    }

    /** Disconnected. */
    public void c() {
        Log.i("pay", "service disconnected");
    }

    /** An error with its text. */
    public void a(int code, String content) {
        Log.i("pay", "error " + code + ": " + content);
    }
}

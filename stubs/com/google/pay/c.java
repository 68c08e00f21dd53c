// Stand-in for the billing library's product query listener (an obfuscated library; the stand-in keeps its names).
package com.google.pay;

public interface c {

    /** The product was found. */
    void a(long priceAmountMicros, String priceCurrencyCode, String name);

    /** The query failed. */
    void a(int code, String msg);

    /** No such product. */
    void a();
}

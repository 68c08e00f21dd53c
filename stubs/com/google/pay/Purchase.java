// Stand-in for the billing library's purchase: item type, the purchase's JSON and its signature.
package com.google.pay;

public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;

    Purchase(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}

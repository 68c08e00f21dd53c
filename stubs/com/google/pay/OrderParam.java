// Stand-in for the billing library's purchase record to check and consume.
package com.google.pay;

public class OrderParam {

    public String currBuyType;
    public String purchaseData;
    public String dataSignature;

    @Override
    public String toString() {
        return "OrderParam{currBuyType='" + currBuyType + "', purchaseData='" + purchaseData
                + "', dataSignature='" + dataSignature + "'}";
    }
}

/*
 * Adds what every payment channel must provide: starting a purchase for an order, and handling
 * forwarded activity results while returning a flag (GooglePay returns false without a client).
 */
package com.melretec.ossdk.agent.pay;

import android.content.Intent;

import com.melretec.ossdk.agent.model.OrderParam;

public abstract class PayChannel extends BasePayChannel {

    /**
     * 调用SDK 发起支付
     */
    public abstract void purchase(OrderParam orderParam);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

}

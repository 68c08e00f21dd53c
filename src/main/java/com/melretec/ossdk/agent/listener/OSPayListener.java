/*
 * Callbacks that report payment success, cancellation, and the queried Google order status.
 */
package com.melretec.ossdk.agent.listener;

public interface OSPayListener {
    /**支付成功*/
    void onSuccess();
    /**支付取消*/
    void onCancel();
    /**查询google支付订单状态*/
    void onGpStatus(String status);

}

/*
 * Default base for payment channels: always available, with nothing to release on destroy unless a
 * subclass overrides.
 */
package com.melretec.ossdk.agent.pay;

import android.content.Context;

public abstract class BasePayChannel {

    /**
     * 谷歌支付状态是否可使用
     */
    public boolean isAvailable() {
        return true;
    }

    public void onDestroy(Context context) {
    }

}

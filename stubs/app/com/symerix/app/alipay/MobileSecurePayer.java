/*
 * Stand-in for Alipay's secure-pay service (billing), which answers unpaid.
 * pay() never charges anything: it posts the "user cancelled" result (resultStatus 6001,
 * no signed result) to the caller's handler, as the service does when the user does not pay.
 */
package com.symerix.app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

    // 未支付：用户中途取消
    private static final String RESULT_UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    /**
     * 发起支付：替身不付款，把未支付的结果以 what 发给 handler
     */
    public boolean pay(String orderInfo, Handler callback, int what, Activity context) {
        // orderInfo and context go unused, while the real payer passes orderInfo to Alipay's
        // service.
        Message msg = callback.obtainMessage(what, RESULT_UNPAID);
        callback.sendMessage(msg);
        return true;
    }
}

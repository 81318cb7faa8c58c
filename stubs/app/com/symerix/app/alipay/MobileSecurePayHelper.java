/*
 * Stand-in for Alipay's secure-pay service (billing), which answers unpaid.
 * The real helper checks that the secure-pay service is on the phone; this one says it is,
 * so the pay flow goes on to MobileSecurePayer, whose stand-in never pays.
 */
package com.symerix.app.alipay;

import android.app.Activity;

public class MobileSecurePayHelper {

    /**
     * The activity is ignored here.
     */
    public MobileSecurePayHelper(Activity context) {
    }

    /**
     * 安全支付服务是否存在：替身总说存在
     */
    public boolean detectMobile_sp() {
        return true;
    }
}

/*
 * Payment request codes offset from a zero base, so pay is 1.
 */
package com.symerix.app.alipay;

/**
 * alipay支付id配置类
 */
public final class AlixId {
    public final static int BASE_ID = 0;//无意义
    public final static int RQF_PAY = BASE_ID + 0x01;
    public final static int RQF_INSTALL_CHECK = BASE_ID + 0x02;
}

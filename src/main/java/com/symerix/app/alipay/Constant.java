/*
 * Holds the payment service address as a fixed string constant.
 */
package com.symerix.app.alipay;

/**
 * alipay支付参数配置类
 */
public class Constant {
    public static final String server_url = "https://msp.alipay.com/x.htm";
}

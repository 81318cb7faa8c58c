package com.symerix.app.alipay;

/**
 * 支付宝相关配置参数
 */
public class PartnerConfig {

    // 合作身份者id，以2088开头的16位纯数字
    public static final String PARTNER = "YOUR_PARTNER_ID";

    // 收款支付宝账号
    public static final String SELLER = "YOUR_SELLER_ID";

    // 商户的私钥
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    // 插件的名字
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_msp.apk";

    // 支付宝公钥
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCjHgKt5citVXNoi5Gert+X8rD00r56uaKtqSylck//yWSuIPemt69jhmwJeOefxE4OaqI05zUqCZPyqLpownKqigsWpLV8h+JqTfHBcTGk8n7sL+LQcxgkXGY+GnzjdXVtzkUVtK/bUl68F5J72frAjSTr85YaADyDqJF9WimdiwIDAQAB";
}

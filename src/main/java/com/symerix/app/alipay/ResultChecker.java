/*
 * Checks the signature on a payment reply. checkSign cuts out the result part and splits it into
 * the signed text and the quoted sign value. It then verifies that value with the partner's public
 * key. A missing part, a bad encoding or any exception gives RESULT_CHECK_SIGN_FAILED; only a
 * signature that verifies gives RESULT_CHECK_SIGN_SUCCEED.
 */
package com.symerix.app.alipay;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

/**
 * 支付宝安全支付返回结果的验签
 * 返回串形如 resultStatus={..};memo={..};result={..}，result 中 &sign_type= 之前的内容为签名原文，
 * sign="..." 为支付宝的签名（SHA1withRSA），用 PartnerConfig.RSA_ALIPAY_PUBLIC 验证
 */
public class ResultChecker {

    // 验签失败（签名缺失或不符）
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    // 验签成功
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    /**
     * The whole reply as received; checkSign only reads it, so it can be called again.
     */
    private String mContent;

    public ResultChecker(String content) {
        this.mContent = content;
    }

    /**
     * 验证返回结果的签名
     *
     * @return RESULT_CHECK_SIGN_FAILED 或 RESULT_CHECK_SIGN_SUCCEED
     */
    public int checkSign() {
        try {
            // result={..} 的内容（其中可含 "}"，取到最后一个 "}"）
            int resultStart = mContent.indexOf("result={");
            int resultEnd = mContent.lastIndexOf("}");
            // 8 is the length of "result={". Example: in "result={abc}" the start is 0, the last
            // brace is at 11, and the content is substring(8, 11) = "abc".
            if (resultStart < 0 || resultEnd < resultStart + 8) {
                return RESULT_CHECK_SIGN_FAILED;
            }
            String result = mContent.substring(resultStart + 8, resultEnd);

            // 签名原文与签名
            int signTypeIndex = result.indexOf("&sign_type=");
            int signStart = result.indexOf("&sign=\"");
            if (signTypeIndex < 0 || signStart < 0) {
                return RESULT_CHECK_SIGN_FAILED;
            }
            // 7 is the length of &sign=" so signStart now points at the first character of the
            // signature.
            signStart += 7;
            int signEnd = result.indexOf("\"", signStart);
            // Also rejects a missing closing quote (indexOf gives -1) and an empty signature.
            if (signEnd <= signStart) {
                return RESULT_CHECK_SIGN_FAILED;
            }
            // Everything before &sign_type= is the signed text; sign_type and sign themselves are
            // not part of it.
            String signContent = result.substring(0, signTypeIndex);
            String sign = result.substring(signStart, signEnd);

            byte[] key = Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT);
            // X509EncodedKeySpec expects the decoded bytes to be an X.509 SubjectPublicKeyInfo
            // structure.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // The text is hashed as UTF-8 bytes, so non-ASCII content must be signed the same way
            // to verify.
            signature.update(signContent.getBytes("utf-8"));
            if (signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
                return RESULT_CHECK_SIGN_SUCCEED;
            }
        } catch (Exception e) {
            // Bad Base64, a bad key or an unsupported algorithm all end here and count as failed.
            e.printStackTrace();
        }
        return RESULT_CHECK_SIGN_FAILED;
    }
}

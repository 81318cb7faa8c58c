/*
 * Checks that ResultChecker rejects an Alipay pay result whose fields read like a success but
 * whose RSA sign does not verify.
 */
package com.symerix.app.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pay result whose sign does not verify against Alipay's public key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {

	@Test
	public void refusesResultWhoseSignDoesNotVerify() {
		// The sign is 128 blank bytes in Base64 that no signing step produced, so verifying it
		// against the content must fail.
		String result = "resultStatus={9000};memo={};result={partner=\"2088000000000000\"&seller=\"s@example.com\""
				+ "&out_trade_no=\"1001\"&total_fee=\"0.01\"&success=\"true\""
				+ "&sign_type=\"RSA\"&sign=\"" + android.util.Base64.encodeToString(new byte[128], android.util.Base64.NO_WRAP) + "\"}";
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(result).checkSign());
	}
}

/*
 * Checks the StringUtils validators used by the checkout form and the card-code input, and its two
 * date formatters; all are static and take strings.
 */
package com.symerix.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The checks of the checkout form and the card-code input, and the list dates.
 */
public class StringUtilsTest {

	@Test
	public void checkoutFields() {
		assertTrue(StringUtils.isEmpty(null));
		// Whitespace alone counts as empty.
		assertTrue(StringUtils.isEmpty(" \n"));
		assertTrue(StringUtils.isChineseName("张三"));
		assertFalse(StringUtils.isChineseName("Zhang San"));
		// A single Chinese character is too short to pass as a name.
		assertFalse(StringUtils.isChineseName("张"));
		assertTrue(StringUtils.isAddress("朝阳区建国路88号"));
		assertFalse(StringUtils.isAddress("88 Jianguo Road"));
		assertTrue(StringUtils.isMobileNO("13800138000"));
		assertFalse(StringUtils.isMobileNO("1380013800"));
		assertFalse(StringUtils.isMobileNO("23800138000"));
	}

	@Test
	public void cardCode() {
		assertTrue(StringUtils.isPN("8651 6457 7058"));
		// The groups are space-separated digits and the last may have three; a run without spaces,
		// or one with a letter, is refused.
		assertTrue(StringUtils.isPN("8651 6457 705"));
		assertFalse(StringUtils.isPN("865164577058"));
		assertFalse(StringUtils.isPN("8651 6457 70a8"));
	}

	@Test
	public void dates() {
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// phpLongtoDate takes seconds, so the expected text drops the milliseconds from now; input
		// that is not a number gives an empty string.
		assertEquals(format.format(new Date(now / 1000 * 1000)), StringUtils.phpLongtoDate(String.valueOf(now / 1000)));
		assertEquals("", StringUtils.phpLongtoDate("abc"));
		assertEquals("刚刚", StringUtils.friendly_time(format.format(new Date(now))));
		assertEquals("5分钟前", StringUtils.friendly_time(format.format(new Date(now - 5 * 60000L))));
		assertEquals("3天前", StringUtils.friendly_time(format.format(new Date(now - 3 * 86400000L))));
		assertEquals("", StringUtils.friendly_time(""));
	}
}

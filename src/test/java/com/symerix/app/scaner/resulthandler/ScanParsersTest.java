/*
 * Feeds ISBNResultParser and URLTOResultParser both raw strings and zxing Results, checking which
 * inputs they accept and which fields they read out; a refused input yields null.
 */
package com.symerix.app.scaner.resulthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

/**
 * What the two scan parsers accept and what they read out of it.
 */
public class ScanParsersTest {

	private static Result scan(String text, BarcodeFormat format) {
		return new Result(text, null, null, format);
	}

	@Test
	public void isbn() {
		assertEquals("9787111213826", ISBNResultParser.parse(scan("9787111213826", BarcodeFormat.EAN_13)).getISBN());
		// The same digits in a QR code are refused, so the barcode format counts, not just the
		// text.
		assertNull(ISBNResultParser.parse(scan("9787111213826", BarcodeFormat.QR_CODE)));
		assertNull(ISBNResultParser.parse("6901234567892"));
		assertNull(ISBNResultParser.parse("978711121382"));
	}

	@Test
	public void urlto() {
		URIParsedResult titled = URLTOResultParser.parse("URLTO:爱的流声机:http://example.com/card");
		assertEquals("爱的流声机", titled.getTitle());
		assertEquals("http://example.com/card", titled.getURI());
		assertNull(URLTOResultParser.parse(scan("urlto::http://example.com", BarcodeFormat.QR_CODE)).getTitle());
		// The prefix is matched by case: all-upper and all-lower pass, mixed case does not.
		assertNull(URLTOResultParser.parse("UrlTo:x:http://example.com"));
		assertNull(URLTOResultParser.parse("urlto:no-colon"));
	}
}

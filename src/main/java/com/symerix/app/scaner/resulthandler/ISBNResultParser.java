/*
 * Accepts only 13-character text that starts with 978 or 979 and wraps it in an ISBNParsedResult,
 * returning null otherwise. The Result overload also requires the EAN-13 barcode format, while the
 * String overload skips that check.
 */
package com.symerix.app.scaner.resulthandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Parses strings of digits that represent ISBN.
 */
public class ISBNResultParser extends ResultParser {

	private ISBNResultParser() {}

	public static ISBNParsedResult parse(Result result) {
		BarcodeFormat format = result.getBarcodeFormat();
		if (!BarcodeFormat.EAN_13.equals(format)) {
			return null;
		}
		String rawText = result.getText(); 
		if (rawText== null ||rawText.length() != 13||(!rawText.startsWith("978") && !rawText.startsWith("979"))) {
			return null;
		}
		return new ISBNParsedResult(rawText);
	}

	public static ISBNParsedResult parse(String str){
		if (str== null ||str.length() != 13||(!str.startsWith("978") && !str.startsWith("979"))) {
			return null;
		}
		return new ISBNParsedResult(str);
	}

}

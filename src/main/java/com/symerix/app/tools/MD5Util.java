/*
 * Hashes a string with MD5 and writes out the 16-byte digest as 32 hex characters; a null s throws
 * NullPointerException.
 */
package com.symerix.app.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so -1 prints as
				// "ff", and %02x pads 10 to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so this catch and the next wrap
			// exceptions that should not occur into an unchecked one.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for the app's server (which cannot be had), used by the tests and the app's start only.
 * Multipart: splits a multipart/form-data body into its parts (text fields and uploaded files).
 */
package com.symerix.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	/** 一个分段：filename 为 null 时是文本字段 */
	static final class Part {
		String name, filename, type;
		byte[] data;
	}

	private Multipart() {
	}

	static List<Part> parse(byte[] body, String contentType) {
		List<Part> parts = new ArrayList<Part>();
		String boundary = contentType.replaceAll("(?i)^.*boundary=\"?([^\";]+)\"?.*$", "$1");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			Part part = new Part();
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					Matcher m = NAME.matcher(line);
					part.name = m.find() ? m.group(1) : "";
					m = FILENAME.matcher(line);
					part.filename = m.find() ? m.group(1) : null;
				} else if (lower.startsWith("content-type:")) {
					part.type = line.substring(13).trim();
				}
			}
			part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			parts.add(part);
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

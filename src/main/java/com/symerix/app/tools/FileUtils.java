/*
 * Small helpers for file names, MIME types and whether external storage is mounted. getFileFormat
 * feeds getFileType, and both give "" rather than null, so callers can compare or join the result
 * without a null check.
 */
package com.symerix.app.tools;

import android.os.Environment;

import java.io.File;

/**
 * File names, types and the SD card.
 */
public class FileUtils {

	/**
	 * Keys are lower case. getFileType lower-cases its argument before the lookup, so "JPG" also
	 * maps to image/jpeg.
	 */
	private static final java.util.Map<String, String> TYPES = new java.util.HashMap<String, String>();
	static {
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("bmp", "image/bmp");
		TYPES.put("amr", "audio/amr");
		TYPES.put("mp3", "audio/mpeg");
	}

	public static boolean checkSdcardIsPlugIn() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean checkFileExistsInSdcard(File file) {
		// The mount check runs first, so file.exists is not reached when storage is absent.
		return checkSdcardIsPlugIn() && file.exists();
	}

	/**
	 * The extension after the last dot, lower case; "" when there is none.
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		// Example: "a.b.JPG" gives "jpg", and a name that ends in a dot gives "".
		return point < 0 ? "" : fileName.substring(point + 1).toLowerCase();
	}

	/**
	 * The MIME type of an extension; "" for one that is not known, never null.
	 */
	public static String getFileType(String fileFormat) {
		String type = TYPES.get(fileFormat == null ? "" : fileFormat.toLowerCase());
		return type == null ? "" : type;
	}

	/**
	 * The last part of a path or URL.
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// With no slash, lastIndexOf gives -1 and the whole string comes back. A path that ends in
		// "/" gives "".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}

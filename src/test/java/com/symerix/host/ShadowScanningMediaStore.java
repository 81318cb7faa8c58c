/*
 * Host support for Robolectric (there is no phone here), not app code.
 * MediaStore 的影子：scanFile 像手机上的媒体扫描那样，给扫描的文件一个媒体库里的 content:// Uri。
 * 应用的 target 较老时，Android 在发出拍照 Intent 前用它把 file:// 的 EXTRA_OUTPUT 换成媒体 Uri；
 * Robolectric 没有媒体库，原来的 scanFile 抛 NullPointerException。其余都是 Robolectric 自带的 ShadowMediaStore。
 */
package com.symerix.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

@Implements(MediaStore.class)
public class ShadowScanningMediaStore extends ShadowMediaStore {

	/**
	 * Counts scans within a test, so successive calls get ids 1, 2, 3; reset sets it back to 0.
	 */
	private static long scanned;

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		// Resolver and file are ignored and nothing is stored. Only a Uri is returned, under
		// EXTERNAL_CONTENT_URI with the next id, so the first scan gives that Uri with 1 appended.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++scanned);
	}

	@Resetter
	public static void reset() {
		// Zeroing the counter restarts ids at 1 for each test, and the parent's reset still runs.
		scanned = 0;
		ShadowMediaStore.reset();
	}
}

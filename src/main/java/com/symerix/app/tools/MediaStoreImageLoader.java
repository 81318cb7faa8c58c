/*
 * Loads local image files into ImageViews at a requested width on a pool of three threads, and
 * caches the decoded bitmaps by path and size. The static imageViews map records the key each view
 * last asked for, so a view reused in a list only shows its newest request. Results reach the UI
 * thread through a Handler built with the loader, which therefore has to be created on a thread
 * that has a Looper.
 */
package com.symerix.app.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows photos of the phone as square thumbnails, decoded off the UI thread and kept in memory.
 */
public class MediaStoreImageLoader {

	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * This cache is shared by all instances. Soft references let the system reclaim bitmaps when
	 * memory is short, and download then decodes them again.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler();

	public void download(final String localPath, final ImageView imageView, final int size) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The same file at two sizes is cached twice, for example "/a.jpg#200" and "/a.jpg#400".
		final String key = localPath + "#" + size;
		imageViews.put(imageView, key);
		SoftReference<Bitmap> ref = cache.get(key);
		if (ref != null && ref.get() != null) {
			imageView.setImageBitmap(ref.get());
			return;
		}
		// Clears the old picture so a recycled view does not show another photo while this one
		// decodes.
		imageView.setImageBitmap(null);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtils.getBitmapByPath(localPath, null, size);
				// A file that cannot be decoded is not cached, so every later call tries again,
				// and the view stays empty.
				if (bitmap == null) {
					return;
				}
				cache.put(key, new SoftReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}

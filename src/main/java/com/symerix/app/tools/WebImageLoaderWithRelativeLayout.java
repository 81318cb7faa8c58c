/*
 * Keeps a weak map from each image view to the URL last asked for it. The shared downloader's
 * callback checks that map, so a view that was reused for another URL ignores a late image;
 * otherwise the callback resizes the view and fills it.
 */
package com.symerix.app.tools;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a web image through the downloader AsyLoadWebImg shares (one cache and one pool for every
 * web image) into a view inside a RelativeLayout, sized to the given width with the image's
 * aspect ratio. Only the last URL asked for a view is shown in it.
 */
public class WebImageLoaderWithRelativeLayout {

	/**
	 * Weak keys let views of closed screens be collected; the synchronized wrapper lets the map be
	 * used from more than one thread.
	 */
	private static Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * sendProgress broadcasts the download's progress (ValueClass.ACTION_DOWNLOAD_PROGRESS).
	 */
	public void download(String url, final ImageView imageView, final int size, boolean sendProgress) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		imageViews.put(imageView, url);
		if (AsyLoadWebImg.loader == null) {
			AsyLoadWebImg.loader = new AsyDownloader();
		}
		AsyLoadWebImg.loader.loadDrawable(url, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String current = imageViews.get(imageView);
				// Skips a failed load, and also a view that was later asked for a different URL.
				if (imageDrawable == null || current == null || !current.equals(imgUrl)) {
					return;
				}
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				int width = imageDrawable.getMinimumWidth();
				// With no layout params, a size of 0 or a zero-width image, the view keeps its own
				// size and just gets the image.
				if (params != null && size > 0 && width > 0) {
					params.width = size;
					// Keeps the aspect ratio: a 400x300 image at size 200 becomes 200x150; the
					// float cast keeps the fraction until the final int cast.
					params.height = (int) ((float) imageDrawable.getMinimumHeight() * size / width);
					imageView.setLayoutParams(params);
				}
				imageView.setImageDrawable(imageDrawable);
			}
		}, sendProgress);
	}
}

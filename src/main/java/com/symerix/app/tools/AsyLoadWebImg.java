/*
 * Loads web images into ImageViews asynchronously through one shared AsyDownloader. Each public
 * method serves one screen, and they differ only in how the view is sized before and after the
 * drawable arrives. Each method first records the requested URL for the view in imageViews, then
 * hands a callback to loadDrawable. The callback compares the view's current URL with the loaded
 * one and drops the result if they differ, so a view reused for a newer request keeps the newer
 * image. Most layout changes cast the view's params to RelativeLayout.LayoutParams, so those views
 * must sit in a RelativeLayout.
 */
package com.symerix.app.tools;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symerix.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AsyLoadWebImg {
	/**
	 * Created by the first load call that finds it null, then shared by every method here, so all
	 * requests go through the same downloader instance.
	 */
	static AsyDownloader loader = null;
	// 存储imeView，key用imgeView,value用图片Url
	private static Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * SYMERIX
	 */
	public static void loadSymerix(String imgUrl, final ImageView imageView,
			final int dip) {
		// Recording the URL before the request starts is what lets the callback recognise a stale
		// result. A later call for the same view overwrites this entry, and the weak keys let a
		// discarded view drop out of the map.
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// Until the image arrives the view gets a tall placeholder: the display width, and twice
		// that as height, e.g. 1080 by 2160.
		int width = ImageUtils
				.getDisplayWidth(AppManager.getAppManager().currentActivity());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		params.width = width;
		params.height = width * 2;
		imageView.setLayoutParams(params);
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					// A null drawable leaves the tall placeholder in place.
					if (imageDrawable != null) {
						// The drawable's minimum size stands in for its natural size when the
						// aspect ratio is computed below.
						int drawableWidth = imageDrawable.getMinimumWidth();
						int drawableHeight = imageDrawable.getMinimumHeight();
						float px = ImageUtils.dip2px(AppManager
								.getAppManager().currentActivity(), dip);
						// The target width is the display width less the dip margin, converted to
						// pixels, on each side. For example, 1080 with a 30 px margin gives 1020.
						int width = (int) (ImageUtils
								.getDisplayWidth(AppManager.getAppManager()
										.currentActivity()) - 2 * px);
						// The ratio must be taken before drawableWidth is overwritten on the next
						// line. With a 500 by 800 drawable and a width of 1020 it is 2.04, so the
						// height becomes 1632 and the aspect ratio is kept.
						float scaleHeight = (float) width / drawableWidth;
						drawableWidth = width;
						drawableHeight = (int) (drawableHeight * scaleHeight);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						params.width = drawableWidth;
						params.height = drawableHeight;
						imageView.setLayoutParams(params);

						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		}, true);
	}

	/**
	 * 4分享
	 */
	public static void loadThumb4Share(String imgUrl, final ImageView imageView) {
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					// No sizing is done here: the drawable is set as it is, and a null result
					// leaves the view's current image.
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		}, false);
	}

	/**
	 * 个人中心的宝贝头像
	 */
	public static void loadAvater(String imgUrl, final ImageView imageView) {
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					} else {
						// Unlike the other loaders, a failed load still updates the view, falling
						// back to the bundled default avatar, but only while the view still wants
						// this URL.
						imageView.setImageResource(R.drawable.default_avatar);
					}
				}
			}
		}, false);
	}

	/**
	 * DIY introduction
	 */
	public static void loadDIYGoods(String imgUrl, final ImageView imageView,
			final int dip) {
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// The background resource must be an animation-list, since the next line casts it to
		// AnimationDrawable. With one-shot turned off, it loops until the image arrives.
		imageView.setBackgroundResource(R.anim.loading_page_loading);
		final AnimationDrawable anim = (AnimationDrawable) imageView
				.getBackground();
		anim.setOneShot(false);
		anim.start();
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					if (imageDrawable != null) {
						// The animation is stopped only on a non-null result, so if the load
						// yields null the loading animation keeps running.
						anim.stop();
						// The animated background is then replaced by a plain colour behind the
						// image.
						imageView.setBackgroundResource(R.color.diy_color_anim);

						int drawableWidth = imageDrawable.getMinimumWidth();
						int drawableHeight = imageDrawable.getMinimumHeight();
						float px = ImageUtils.dip2px(AppManager
								.getAppManager().currentActivity(), dip);
						int width = (int) (ImageUtils
								.getDisplayWidth(AppManager.getAppManager()
										.currentActivity()) - 2 * px);
						// Same sizing as loadSymerix: display width minus the margin on both sides,
						// height scaled to match.
						float scaleHeight = (float) width / drawableWidth;
						drawableWidth = width;
						drawableHeight = (int) (drawableHeight * scaleHeight);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						params.width = drawableWidth;
						params.height = drawableHeight;
						imageView.setLayoutParams(params);

						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		}, false);
	}
	/**
	 * MYDIY cover
	 */
	public static void loadMYDIYCover(String imgUrl, final ImageView imageView,
			final int maxWidth) {
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					if (imageDrawable != null) {
						int drawableWidth = imageDrawable.getMinimumWidth();
						int drawableHeight = imageDrawable.getMinimumHeight();
						// A maxWidth of 0 skips scaling, so the view takes the drawable's own
						// minimum size.
						if (maxWidth != 0) {
							// Wider images are shown whole inside the bounds, while narrower ones
							// are cropped to fill them.
							if (drawableWidth > maxWidth) {
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							} else {
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
							// For example, a maxWidth of 300 and a 600 by 400 drawable give a
							// scale of 0.5 and a 300 by 200 view with CENTER_INSIDE.
							float scaleHeight = (float) maxWidth
									/ drawableWidth;
							drawableWidth = maxWidth;
							drawableHeight = (int) (drawableHeight * scaleHeight);
						}
						Logger.i(drawableWidth + " " + drawableHeight);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						params.width = drawableWidth;
						params.height = drawableHeight;
						imageView.setLayoutParams(params);

						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		}, false);
	}

	/**
	 * MYDIYPHOTO
	 */
	public static void loadMYDIYGOODSPhoto(String imgUrl,
			final ImageView imageView, final int photoSize) {
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					if (imageDrawable != null) {
						// The view is forced to a photoSize square, used directly as pixels with
						// no dip conversion, and CENTER_CROP fills it by cropping the longer side.
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						params.width = photoSize;
						params.height = photoSize;
						imageView.setLayoutParams(params);

						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		}, false);
	}

	/**
	 * LoveCode
	 */
	public static void loadLoveCodeWebPhoto(String imgUrl,
			final ImageView imageView, final int dip) {
		imageViews.put(imageView, imgUrl);
		if (loader == null) {
			loader = new AsyDownloader();
		}
		// Same tall placeholder as loadSymerix until the real size is known.
		int width = ImageUtils
				.getDisplayWidth(AppManager.getAppManager().currentActivity());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		params.width = width;
		params.height = width * 2;
		imageView.setLayoutParams(params);
		// 异步加载图片
		loader.loadDrawable(imgUrl, new AsyDownloader.ImageCallback() {
			@Override
			public void imageLoaded(String imgUrl, Drawable imageDrawable) {
				String url = imageViews.get(imageView);// 回调要判断图片是否正确
				if (url != null && url.equals(imgUrl)) {
					if (imageDrawable != null) {
						Logger.i(imageDrawable.getMinimumHeight() + "*"
								+ imageDrawable.getMinimumWidth());

						int drawableWidth = imageDrawable.getMinimumWidth();
						int drawableHeight = imageDrawable.getMinimumHeight();
						float px = ImageUtils.dip2px(AppManager
								.getAppManager().currentActivity(), dip);
						int width = (int) (ImageUtils
								.getDisplayWidth(AppManager.getAppManager()
										.currentActivity()) - 2 * px);
						// As in loadSymerix, the scale is taken from the original width before
						// that width is replaced. The scale type is chosen against the original
						// width as well: an image wider than the target is shown whole, and a
						// narrower one is cropped.
						float scaleHeight = (float) width / drawableWidth;
						if (drawableWidth > width) {
							imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						} else {
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
						drawableWidth = width;
						drawableHeight = (int) (drawableHeight * scaleHeight);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						params.width = drawableWidth;
						params.height = drawableHeight;
						Logger.i(drawableWidth + " " + drawableHeight);
						imageView.setLayoutParams(params);

						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		}, true);
	}

}

/*
 * Loads images by URL on a five-thread pool. It keeps a disk copy named by the URL's MD5 hash plus
 * ".jpg", and an in-memory map of soft references under the same name. loadDrawable answers at
 * once from memory when the reference still holds a drawable. Otherwise a LoadTask reads the disk
 * copy, downloading it first if needed, decodes it scaled to the current activity's width, caches
 * it and posts the callback through the handler. Downloads can broadcast their progress to the
 * current activity as a percentage.
 */
package com.symerix.app.tools;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyDownloader {

	// 创建线程池
	private ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	/**
	 * Created with the constructing thread's looper, so callbacks from LoadTask run on the thread
	 * that built this object.
	 */
	private final Handler handler = new Handler();

	public void loadDrawable(String imageUrl, ImageCallback callback, boolean needSendBroadcast) {
		String fileName = MD5Util.getMD5String(imageUrl) + ".jpg";
		// A hit calls back synchronously on the caller's thread; a cleared soft reference falls
		// through to a new load.
		if (imageCache.containsKey(fileName)) {
			SoftReference<Drawable> softReference = imageCache.get(fileName);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				callback.imageLoaded(imageUrl, drawable);
				return;
			}
		}
		executorService.submit(new LoadTask(fileName, imageUrl, callback, needSendBroadcast));
	}

	protected Drawable readFromSdcard(File file) throws Exception {
		try {
			float padding = ImageUtils.dip2px(
					AppManager.getAppManager().currentActivity(), ValueClass.DIP4PHOTO);
			// The target width is the display width minus a padding of ValueClass.DIP4PHOTO on
			// each side.
			int width = (int) (ImageUtils
					.getDisplayWidth(AppManager.getAppManager()
							.currentActivity()) - 2 * padding);
			Bitmap bitmap = ImageUtils.getBitmapByPath(
					file.getAbsolutePath(), null, width);
			Logger.i(bitmap.getWidth() + " " + bitmap.getHeight());
			Resources resources = AppManager.getAppManager()
					.currentActivity().getResources();
			return new BitmapDrawable(resources, bitmap);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	class LoadTask implements Runnable {
		public LoadTask(String fileName, String imageUrl,
				ImageCallback callback, boolean needSendBroadcast) {
			super();
			this.fileName = fileName;
			this.imageUrl = imageUrl;
			this.callback = callback;
			this.needSendBroadcast = needSendBroadcast;
		}

		Drawable drawable = null;
		String fileName;
		String imageUrl;
		ImageCallback callback;
		boolean needSendBroadcast;

		@Override
		public void run() {
			try {
				File dir = new File(ValueClass.CACHE_IMAGE_FILE_PATH);
				if (!dir.exists())
					dir.mkdirs();
				File file = new File(dir, fileName);
				// A file that exists but is empty matches neither branch, so drawable stays null,
				// and null is cached and handed to the callback.
				if (file.exists() && file.length() > 0) {
					drawable = readFromSdcard(file);
				} else if (!file.exists()) {
					saveImageFile(imageUrl, fileName, needSendBroadcast);
					drawable = readFromSdcard(file);
				}
				imageCache.put(fileName, new SoftReference<Drawable>(drawable));
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(imageUrl, drawable);
					}
				});

			} catch (Exception e) {
				// The task runs under submit, so this exception is held in the Future that submit
				// returns and the callback is not called.
				throw new RuntimeException(e);
			}
		}
	}

	// Filled by the pool threads and read by the callers' thread, so synchronized.
	private Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public interface ImageCallback {
		public void imageLoaded(String url, Drawable imageDrawable);
	}

	private void saveImageFile(String urlpath, String fileName, boolean needSendBroadcast) {

		// Without mounted external storage, nothing is downloaded or written.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(ValueClass.CACHE_IMAGE_FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			InputStream in = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(urlpath);

				Logger.i(urlpath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 通过 conn 的 connect() 方法连接要下载文件的网址：
				conn.connect();
				// 通过 getContentLength() 获取文件的字节长度，
				// 值为 -1 时，取备用值：
				int bs = conn.getContentLength();
				// With the 260000-byte fallback the progress is an estimate: after 13000 bytes it
				// is (int)(13000 / 260000 * 100) = 5.
				if (bs == -1) {
					bs = 260000;
				}
				Logger.i(bs + "");

				// 本次读取的字节数：
				int count = 0;
				// 已下载的字节数：
				int i = 0;
				// 意图(广播)：
				final Intent intent = new Intent();
				in = url.openStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];// 缓冲数据
				while ((count = in.read(buffer)) != -1) {
					i += count;
					int progress = (int) ((float) i / bs * 100);
					if(needSendBroadcast){
						intent.putExtra("INTENT.DOWNLOAD.PROGRESS", progress);
						intent.setAction("ACTION.DOWNLOAD_PORGRESS");
						AppManager.getAppManager().currentActivity()
								.sendBroadcast(intent);
					}

					out.write(buffer, 0, count);
					out.flush();

				}// 写缓冲数据到文件中

				// The broadcast of 100 after the loop marks completion even when the estimate
				// never reached 100.
				if(needSendBroadcast){
					intent.putExtra("INTENT.DOWNLOAD.PROGRESS", 100);
					intent.setAction("ACTION.DOWNLOAD_PORGRESS");
					AppManager.getAppManager().currentActivity()
							.sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A part of the file would pass for the whole one next time.
				file.delete();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


}

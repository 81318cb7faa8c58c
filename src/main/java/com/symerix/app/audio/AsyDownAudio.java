/*
 * Downloads audio files on one background thread and caches each under the MD5 of its URL plus
 * ".mp3", so a repeated URL reuses the stored file. A task uses a non-empty cached file if one
 * exists, or else streams the HTTP body into the cache directory. It then posts the file and a
 * result code to the callback through a Handler. Code 1 means success and 2 means failure, and
 * failures also broadcast an error state on "action.voice_complete" to the current activity.
 */
package com.symerix.app.audio;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.symerix.app.tools.AppManager;
import com.symerix.app.tools.MD5Util;
import com.symerix.app.tools.ValueClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyDownAudio {
	/**
	 * A single thread makes tasks run one at a time in submit order, so only one task writes code
	 * at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	/**
	 * Bound to the looper of the thread that creates this object; every callback runs there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Shared result status: each task resets it to 1, and a failed download sets it to 2.
	 */
	private int code = 1;

	public void loadAudio(String musicPath, AudioCallback callback) {
		// The same URL always hashes to the same name, which is what lets the cache check in
		// LoadTask find earlier downloads.
		String mp3Name = MD5Util.getMD5String(musicPath)+".mp3";
		executorService
				.submit(new LoadTask(mp3Name, musicPath, callback));
	}

	/**
	 * 保存音频文件
	 * 
	 * @param voiceUrl
	 *            音频路径
	 * @param music
	 *            音频名称
	 */
	private File saveAudioFile(String voiceUrl, String music) {
		// Stays null when external storage is not mounted or the response is not 200; code is left
		// untouched in the first case.
		File file = null;
		// 判断SDCard存在与否
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			InputStream in = null;
			FileOutputStream out = null;
			// 判断文件存在与否
			final File dir = new File(ValueClass.AUDIO_FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				// 获取网络链接
				final URL url = new URL(voiceUrl);
				final HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// 判断url是否存在
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					in = con.getInputStream();
					file = new File(dir, music);
					out = new FileOutputStream(file);
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					byte[] data = new byte[1024];
					int len;
					while ((len = in.read(data)) != -1) {
						out.write(data, 0, len);
						out.flush();
					}
				} else {
					// A non-200 response creates no file, so the caller receives null along with
					// code 2.
					code = 2;
					Intent intent = new Intent();
					intent.putExtra("state", ValueClass.RECORD_ERROR);
					intent.setAction("action.voice_complete");
					AppManager.getAppManager().currentActivity()
							.sendBroadcast(intent);
				}
			} catch (Exception e) {
				// A part of the file would pass for the whole one next time.
				if (file != null) {
					file.delete();
				}
				Intent intent = new Intent();
				intent.putExtra("state", ValueClass.RECORD_ERROR);
				intent.setAction("action.voice_complete");
				AppManager.getAppManager().currentActivity()
						.sendBroadcast(intent);
				e.printStackTrace();
				code = 2;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public interface AudioCallback {
		void audioLoaded(String audioUrl, File audioFile, int code);
	}

	class LoadTask implements Runnable {
		String fileName;
		String audioUrl;
		AudioCallback callback;
		File file = null;

		public LoadTask(String fname, String path, AudioCallback cb) {
			this.fileName = fname;
			this.audioUrl = path;
			this.callback = cb;

		}

		@Override
		public void run() {
			try {
				code = 1;
				File dir = new File(ValueClass.AUDIO_FILE_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				final File file1 = new File(dir, fileName);
				// A zero-length file counts as missing and is downloaded again.
				if (file1.exists() && file1.length() > 0) {
					file = file1;
				} else {
					file = saveAudioFile(audioUrl, fileName);
				}
				// Read now: the next task sets code again before this callback runs.
				final int result = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.audioLoaded(audioUrl, file, result);
					}
				});
			} catch (Exception e) {
				// Exceptions are rethrown unchecked, so no callback is posted for that task.
				throw new RuntimeException(e);
			}
		}
	}
}

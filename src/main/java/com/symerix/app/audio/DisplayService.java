/*
 * Plays a local audio file in a started service driven by intents that carry a "path" extra and a
 * "MSG" command: play, stop, or stop then play a new file. Static fields expose the current path
 * and play state, while isPlaying keeps a second player from starting. When playback ends or
 * fails, it broadcasts "action.voice_complete" with a completion or error state.
 */
package com.symerix.app.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.symerix.app.tools.Logger;
import com.symerix.app.tools.ValueClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DisplayService extends Service {

	// ==============播放状态==================

	public static final int MUSIC_PLAY = 1; // 音乐播放

	public static final int MUSIC_PAUSE = 2; // 音乐暂停

	public static final int MUSIC_STOP = 3; // 音乐停止

	public static final int NEW_MSG = 4; // 停止当前播放并播放新音频

	public static String audioUrl; // 点击音频的 url

	public static int flag = MUSIC_STOP; // 音频播放状态

	private MediaPlayer mediaPlayer = null;

	/**
	 * True only after start succeeded; play does nothing while it is true, which is why NEW_MSG
	 * stops first.
	 */
	private boolean isPlaying = false;

	/**
	 * mp3文件路径
	 */
	public static String mp3Info;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 处理播放指令
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts this sticky service with no intent: there is no command then.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The path is read before the command is checked, so every command, stop included,
		// replaces mp3Info; getExtras must not be null here.
		mp3Info = intent.getExtras().getString("path");

		// A missing MSG defaults to 0, which matches none of the commands.
		int MSG = intent.getIntExtra("MSG", 0);

		if (MSG == MUSIC_PLAY) {
			play(mp3Info);
		} else if (MSG == NEW_MSG) {
			stop();
			play(mp3Info);
		} else if (MSG == MUSIC_STOP) {
			stop();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 播放音乐
	 * 
	 * @param path
	 */
	private void play(String path) {
		if (!isPlaying) {
			flag = MUSIC_PLAY;
			try {
				mediaPlayer = new MediaPlayer();
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
				// Prepares synchronously on the calling thread before starting.
				mediaPlayer.prepare();
				Logger.i(mediaPlayer.getDuration() + "");
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Releasing through stop clears isPlaying, so the next play
								// request can build a new player.
								flag = MUSIC_STOP;
								stop();
								Intent intent = new Intent();
								intent.putExtra("state", ValueClass.COMPLETE_MSG);
								intent.setAction("action.voice_complete");
								sendBroadcast(intent);
							}
						});
				isPlaying = true;
			} catch (IllegalArgumentException e) {
				// isPlaying stays false on failure, so a later play request can try again.
				mediaPlayer.release();
				Intent intent = new Intent();
				intent.putExtra("state", ValueClass.RECORD_ERROR);
				intent.setAction("action.voice_complete");
				sendBroadcast(intent);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				mediaPlayer.release();
				Intent intent = new Intent();
				intent.putExtra("state", ValueClass.RECORD_ERROR);
				intent.setAction("action.voice_complete");
				sendBroadcast(intent);
				e.printStackTrace();
			} catch (IOException e) {
				mediaPlayer.release();
				Intent intent = new Intent();
				intent.putExtra("state", ValueClass.RECORD_ERROR);
				intent.setAction("action.voice_complete");
				sendBroadcast(intent);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止音乐
	 */
	private void stop() {
		if (mediaPlayer != null) {
			flag = MUSIC_STOP;
			// The player is released rather than stopped, so it cannot be reused; play always
			// builds a fresh one.
			mediaPlayer.release();
			isPlaying = false;
		}
	}
}

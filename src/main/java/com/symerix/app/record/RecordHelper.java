/*
 * Drives one MediaRecorder at a time. startRecording first stops any current take, creates the
 * output file, then configures and starts the recorder. Only then does it note the start time and
 * move to RECORDING_STATE. stop releases the recorder, works out the length and returns to
 * IDLE_STATE. The listener hears a state only when it really changes, and errors go to onError
 * without changing the state.
 */
package com.symerix.app.record;

import android.content.Context;
import android.media.MediaRecorder;

import com.symerix.app.tools.FileUtils;
import com.symerix.app.tools.ValueClass;

import java.io.File;
import java.io.IOException;

/**
 * 录音助手: records the microphone with MediaRecorder into an AMR file, tells the listener when
 * recording starts or stops and when it fails, and keeps the file and its length in seconds.
 */
public class RecordHelper {

	// 录音状态
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;

	// 错误类型
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	private OnStateChangedListener mOnStateChangedListener = null;
	/**
	 * Non-null exactly while a recording runs; stop and the failure paths release it and set it
	 * back to null.
	 */
	private MediaRecorder mRecorder = null;
	private int mState = IDLE_STATE;
	// 开始录音的时间(毫秒)
	private long mSampleStart = 0;

	// 录音时长(秒)
	public int mSampleLength = 0;
	// 录音文件
	public File mSampleFile = null;

	public RecordHelper() {
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	/**
	 * Starts a new recording in a new file; a recording still running is stopped first. The file
	 * goes under ValueClass.AUDIO_FILE_PATH, or the context's cache when there is no sdcard.
	 */
	public void startRecording(int outputfileformat, Context context) {
		// Ends and releases any earlier take, so two recorders never hold the microphone at once.
		stop();

		File dir;
		if (FileUtils.checkSdcardIsPlugIn()) {
			dir = new File(ValueClass.AUDIO_FILE_PATH);
		} else {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Reset before the file is made, so a failed start leaves a length of 0.
		mSampleLength = 0;
		try {
			// The file is made here, before prepare(), so it exists whatever the recorder does.
			mSampleFile = File.createTempFile("record", ValueClass.AUDIO_EXTENSION_AMR, dir);
		} catch (IOException e) {
			setError(SDCARD_ACCESS_ERROR);
			return;
		}

		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs this order: source, then output format, then encoder and file,
			// then prepare and start. Calling them out of order throws IllegalStateException.
			mRecorder.setOutputFormat(outputfileformat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			releaseRecorder();
			// The recorder is released before the listener hears of the error, so the next start
			// can create a new one.
			setError(SDCARD_ACCESS_ERROR);
			return;
		} catch (RuntimeException e) {
			// 麦克风被占用或设备不支持
			releaseRecorder();
			setError(INTERNAL_ERROR);
			return;
		}
		// Taken only after start() succeeds, so setup time is not counted in the length.
		mSampleStart = System.currentTimeMillis();
		setState(RECORDING_STATE);
	}

	/**
	 * Stops the recording, if any, and sets mSampleLength from the time it ran.
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() has no data to write
		}
		// Released whatever stop() did, and the state returns to idle.
		releaseRecorder();
		// Whole seconds, cut down: a take of 2900 ms gives 2900 / 1000 = 2.
		mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
		setState(IDLE_STATE);
	}

	/**
	 * 当前音量 0~32767, 0 when not recording
	 */
	public int getMaxAmplitude() {
		// Checking the state first keeps this from touching a null recorder while idle.
		if (mState != RECORDING_STATE) {
			return 0;
		}
		return mRecorder.getMaxAmplitude();
	}

	private void releaseRecorder() {
		mRecorder.release();
		mRecorder = null;
	}

	private void setState(int state) {
		// Repeated states are dropped, so the listener hears each change once.
		if (state == mState) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	/**
	 * Errors leave mState unchanged.
	 */
	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}

/*
 * A single shared instance holds at most one MediaRecorder. startRecord, stopRecord and cancel do
 * nothing when called in the wrong state, as mRunning guards them. Progress is polled on the main
 * looper by mTicker, which release cancels. Each exit path goes through release, so the recorder
 * is stopped and freed before the file is kept or deleted.
 */
package com.dratetix.gaixuntong.im.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dratetix.gaixuntong.im.Config;

import java.io.File;

/**
 * Records one AMR voice clip at a time into Config.VOICES_FOLDER. While recording, the listener gets
 * the volume (MediaRecorder amplitude, 0 to 32767) and the elapsed milliseconds every 100 ms.
 * stopRecord hands over the file, or reports onTooShoot for a clip under one second; cancel deletes
 * the file.
 */
public class RecordManager {

	private static final int MIN_LENGTH = 1000;
	private static RecordManager instance;

	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;
	private boolean mRunning;
	private RecordStateListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Runs on the main thread every 100 ms while mRunning is true.
	 */
	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			if (!mRunning)
				return;
			if (mListener != null) {
				// getMaxAmplitude can throw a RuntimeException; it is caught here so the elapsed
				// time still reaches the listener.
				try {
					mListener.onRecordVoiceChange(mRecorder.getMaxAmplitude());
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mListener.onTimeChange((int) (System.currentTimeMillis() - mStartTime));
			}
			// Checked again so that no further tick is queued after a callback above has stopped
			// or cancelled the recording.
			if (mRunning)
				mHandler.postDelayed(this, 100);
		}
	};

	public static synchronized RecordManager getInstance() {
		if (instance == null)
			instance = new RecordManager();
		return instance;
	}

	public void setVoiceVolumeListener(RecordStateListener listener) {
		mListener = listener;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void startRecord() {
		if (mRunning)
			return;
		if (mListener != null)
			mListener.onRecordStartLoading();
		try {
			File dir = new File(Config.VOICES_FOLDER);
			if (!dir.exists())
				dir.mkdirs();
			// Each clip is named by its start time in milliseconds.
			mFilePath = Config.VOICES_FOLDER + System.currentTimeMillis() + ".amr";
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			deleteFile();
			if (mListener != null)
				mListener.onRecordError();
			return;
		}
		mStartTime = System.currentTimeMillis();
		mRunning = true;
		if (mListener != null)
			mListener.onRecordStart();
		mHandler.postDelayed(mTicker, 100);
	}

	public void stopRecord() {
		if (!mRunning)
			return;
		// Measured before the recorder is stopped. A clip of 800 ms, for example, falls under
		// MIN_LENGTH, so its file is deleted and onTooShoot is reported.
		long length = System.currentTimeMillis() - mStartTime;
		boolean ok = release();
		if (!ok) {
			deleteFile();
			if (mListener != null)
				mListener.onRecordError();
		} else if (length < MIN_LENGTH) {
			deleteFile();
			if (mListener != null)
				mListener.onTooShoot();
		} else if (mListener != null) {
			mListener.onRecordFinish(mFilePath);
		}
	}

	public void cancel() {
		if (!mRunning)
			return;
		release();
		deleteFile();
		if (mListener != null)
			mListener.onRecordCancel();
	}

	/**
	 * Stops and frees the recorder; false when the recorder failed to stop (no usable file).
	 */
	private boolean release() {
		// Cleared first, and the ticker removed, so no tick can touch the recorder after it has
		// been freed.
		mRunning = false;
		mHandler.removeCallbacks(mTicker);
		boolean ok = true;
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
				// release still runs, and the false result leads callers to delete the file.
				mRecorder.stop();
			} catch (RuntimeException e) {
				ok = false;
			}
			mRecorder.release();
			mRecorder = null;
		}
		return ok;
	}

	private void deleteFile() {
		if (mFilePath != null)
			new File(mFilePath).delete();
	}

	public interface RecordStateListener {
		void onRecordStartLoading();

		void onRecordStart();

		void onRecordFinish(String voicePath);

		void onRecordCancel();

		void onRecordVoiceChange(int volume);

		void onTimeChange(int milliseconds);

		void onRecordError();

		void onTooShoot();
	}
}

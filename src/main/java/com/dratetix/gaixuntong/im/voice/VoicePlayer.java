package com.dratetix.gaixuntong.im.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one voice clip at a time with MediaPlayer. While a clip plays the listener gets the elapsed
 * whole seconds once a second, then onFinishPlay at the end or onErrorPlay when the clip cannot be
 * played. Stopping by hand reports nothing.
 */
public class VoicePlayer {

	private MediaPlayer mMediaPlayer;
	private OnMediaStateChange mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				if (mListener != null)
					mListener.onSecondsChange(mMediaPlayer.getCurrentPosition() / 1000);
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public void setOnMediaStateChangeListener(OnMediaStateChange listener) {
		mListener = listener;
	}

	public void play(String filePath) {
		keepStop();
		if (mMediaPlayer == null)
			mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mHandler.removeCallbacks(mTicker);
					mp.reset();
					if (mListener != null)
						mListener.onFinishPlay(mp);
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					fail();
					return true;
				}
			});
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mHandler.postDelayed(mTicker, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	private void fail() {
		mHandler.removeCallbacks(mTicker);
		if (mMediaPlayer != null)
			mMediaPlayer.reset();
		if (mListener != null)
			mListener.onErrorPlay();
	}

	/**
	 * Stops the clip but keeps the player for the next one.
	 */
	public void keepStop() {
		mHandler.removeCallbacks(mTicker);
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mMediaPlayer.reset();
		}
	}

	/**
	 * Stops the clip and releases the player.
	 */
	public void stop() {
		keepStop();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public interface OnMediaStateChange {
		void onFinishPlay(MediaPlayer mp);

		void onErrorPlay();

		void onSecondsChange(int seconds);
	}
}

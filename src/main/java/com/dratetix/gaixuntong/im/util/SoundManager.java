/*
 * Plays short notification sounds from one shared SoundPool, which loads seven raw clips when it
 * is built and reads the chosen clip and an on/off flag from UserSp. ChangeAndPlaySound stores a
 * new clip id and plays it at once, ChangeSoundStatus only sets the flag, and playVoiceStart plays
 * any given id without checking that flag. Both play paths do nothing while the ringer is silent.
 */
package com.dratetix.gaixuntong.im.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class SoundManager {
	private SoundPool soundPool;
	/**
	 * Id of the clip that playSoundsById plays, counted in the load order below; it is 1 until
	 * UserSp is read.
	 */
	private int type = 1;
	/**
	 * On/off switch: playSoundsById plays only when this is 1.
	 */
	private int sound = 1;
	private Context context;
	private static SoundManager instance = null;

	private SoundManager(Context context) {
		this.context = context;
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		// Sound ids follow the load order
		soundPool.load(context, R.raw.one, 1);
		soundPool.load(context, R.raw.two, 1);
		soundPool.load(context, R.raw.three, 1);
		soundPool.load(context, R.raw.four, 1);
		soundPool.load(context, R.raw.fine, 1);
		soundPool.load(context, R.raw.voice_start, 1);
		soundPool.load(context, R.raw.chat_notify, 1);
		type = UserSp.getInstance(context).getKeySetSoundNumber(1);
		sound = UserSp.getInstance(context).getKeySetSound(1);
	}

	/**
	 * The context from the first call is kept, and contexts passed in later calls are ignored.
	 */
	public static SoundManager getInstance(final Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	public void ChangeAndPlaySound(int type) {
		this.type = type;
		playSoundsById();
	}

	public void ChangeSoundStatus(int type) {
		this.sound = type;
	}

	public void playSoundsById() {
		if (sound == 1) {
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			if (mAudioManager.getRingerMode() == mAudioManager.RINGER_MODE_SILENT ? true : false) {
				return;
			} else {
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				soundPool.play(type, maxVolume, maxVolume, 0, 0, 1);
			}
		}
	}

	public void playVoiceStart(int soundId) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (mAudioManager.getRingerMode() == mAudioManager.RINGER_MODE_SILENT ? true : false) {
			return;
		} else {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundId, maxVolume, maxVolume, 0, 0, 1);
		}
	}
}

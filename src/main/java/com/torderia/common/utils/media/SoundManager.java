/*
 * Builds one shared SoundPool, on the first init call only.
 */
package com.torderia.common.utils.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Holds the app's SoundPool for short effects.
 */
public class SoundManager {
	private static SoundPool soundPool;

	public static void init(Context context) {
		if (soundPool == null) {
			// Up to four effects play at once; the usage tags the stream as game audio.
			soundPool = new SoundPool.Builder().setMaxStreams(4)
					.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		}
	}
}

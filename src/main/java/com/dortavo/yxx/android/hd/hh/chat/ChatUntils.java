/*
 * Maps a recording amplitude onto one of seven levels of the volume drawable.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.widget.ImageView;

import com.dortavo.im.android.R;

/**
 * 聊天界面的小工具
 */
public class ChatUntils {

	/** 音量分 7 档 */
	private static final int LEVELS = 7;

	/**
	 * 录音时按音量（SoundMeter.getAmplitude，约 0~12）显示音量条
	 */
	public static void updateDisplay(double amplitude, ImageView volume) {
		if (volume == null) {
			return;
		}
		// Every 2 units of amplitude is one step, clamped to 1..7; e.g. 5 gives 3.
		int level = Math.max(1, Math.min(LEVELS, (int) (amplitude / 2) + 1));
		volume.setImageResource(R.drawable.app_voice_volume);
		// Drawable levels span 0..10000, so level 3 sets 4285 and level 7 sets 10000.
		volume.setImageLevel(level * 10000 / LEVELS);
	}
}

/*
 * Records the microphone to an AMR-NB file through one MediaRecorder held in a field. start()
 * creates it, stop() releases it, and getAmplitude() returns 0 whenever no recording is running.
 */
package com.dortavo.yxx.android.utils;

import android.media.MediaRecorder;

import java.io.File;

/** 语音消息录音(AMR)，录音时可读取当前振幅 */
public class SoundMeter {
	private MediaRecorder recorder;

	/** 开始录音到 dir/fileName；已在录音时不重复开始 */
	public void start(String dir, String fileName) {
		if (recorder != null)
			return;
		new File(dir).mkdirs();
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(new File(dir, fileName).getAbsolutePath());
			r.prepare();
			r.start();
			// Stored only after start() succeeds; on failure the recorder is released and the
			// field stays null, so start() can be retried.
			recorder = r;
		} catch (Exception e) {
			e.printStackTrace();
			r.release();
		}
	}

	public void stop() {
		if (recorder == null)
			return;
		try {
			// stop() can throw, for example when no audio was captured yet; release and clearing
			// still run.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	/** 自上次读取以来的最大振幅，约 0..12 */
	public double getAmplitude() {
		if (recorder == null)
			return 0;
		try {
			// getMaxAmplitude tops out at 32767, which gives about 12.1 after dividing by 2700.
			return recorder.getMaxAmplitude() / 2700.0;
		} catch (Exception e) {
			return 0;
		}
	}
}

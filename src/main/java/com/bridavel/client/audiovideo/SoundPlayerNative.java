/*
 * Plays PCM frames through native open, start, write, stop and close functions. All state is
 * static, so every instance shares one output, and the last constructed instance is kept. Each
 * playback session raises the writing thread's priority on its first frame and can copy frames to
 * a PCM dump file.
 */
package com.bridavel.client.audiovideo;

import android.os.Process;

import app.ui.AppLog;
import app.audio.AudioListener;

public class SoundPlayerNative implements AudioPlayer {

	static PcmDumper pcmDumper;
	public static boolean logEnabled = false;
	public static boolean dumpEnabled = false;

	static Boolean priorityBoosted = false;
	static short[] lastBuffer;
	static private SoundPlayerNative instance;
	private static final String TAG = "SoundPlayerNative";
	private static AudioListener listener;

	public SoundPlayerNative() {
		instance = this;
	}

	static private native long open();

	static private native long start();

	static private native long close();

	static private native void stop();

	static private native long write(short[] buffer);

	static private native int getLatency();

	@Override
	public void playFrame(short[] audio) {

		// -20 is the most favorable Linux thread priority and applies only to the calling thread,
		// so start and stop clear the flag to boost again on the next first frame.
		if (!priorityBoosted) {
			Process.setThreadPriority(-20);
			priorityBoosted = true;
		}
		lastBuffer = audio;
		write(audio);
		if (dumpEnabled) {
			pcmDumper.write(audio);
		}
	}

	@Override
	public void startPlayback() {
		if (dumpEnabled) {
			// The dumper is created only here when dumpEnabled is set, then written per frame and
			// closed in stopPlayback.
			pcmDumper = new PcmDumper("SoundPlayerNative.pcm");
		}
		priorityBoosted = false;
		start();
		if (logEnabled) {
			AppLog.logInfo(TAG, "started");
		}

	}

	@Override
	public void stopPlayback() {
		stop();
		priorityBoosted = false;
		if (logEnabled) {
			AppLog.logInfo(TAG, "stopped");
		}
		if (dumpEnabled) {
			pcmDumper.close();
		}

	}

	@Override
	public void release() {
		close();
	}

	@Override
	public void openOutput() {
		open();
	}

	@Override
	public void closeOutput() {
		close();

	}

	@Override
	public int getOutputLatency() {
		return getLatency();
	}

}

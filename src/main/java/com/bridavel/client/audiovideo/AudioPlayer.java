package com.bridavel.client.audiovideo;

/**
 * Output side of the native audio path, implemented by SoundPlayerNative.
 */
public interface AudioPlayer {
	void playFrame(short[] audio);

	void startPlayback();

	void stopPlayback();

	void release();

	void openOutput();

	void closeOutput();

	int getOutputLatency();
}

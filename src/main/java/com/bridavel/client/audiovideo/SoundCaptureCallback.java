package com.bridavel.client.audiovideo;

/**
 * Receives each frame SoundCaptureSLES has read.
 */
public interface SoundCaptureCallback {
	void onSamples(SoundCaptureSLES capture, short[] samples);
}

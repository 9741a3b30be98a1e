package com.bridavel.client.audiovideo;

/**
 * Capture side of the native (OpenSL ES) audio path, implemented by SoundCaptureSLES. The Java
 * path the client uses is app.audio.SoundCapture over SoundCaptureJNI.
 */
public interface SoundCapture {
	void start();

	void stop();

	void startLocked();

	void stopLocked();

	void close();

	void skipFrames(int frames);

	void setCallback(SoundCaptureCallback callback);
}

package com.bridavel.client.audiovideo;

import java.util.TimerTask;

/**
 * Timer task of SoundCaptureSLES: reads the frames the native capture has ready into the shared
 * sample buffer and reports each one.
 */
public class CaptureReadTask extends TimerTask {
	public final SoundCaptureSLES capture;

	public CaptureReadTask(SoundCaptureSLES capture) {
		this.capture = capture;
	}

	@Override
	public void run() {
		while (SoundCaptureSLES.started && SoundCaptureSLES.read(SoundDeviceSLES.handle, SoundCaptureSLES.sampleBuffer) > 0) {
			SoundCaptureSLES.OnSamplesRead();
		}
	}
}

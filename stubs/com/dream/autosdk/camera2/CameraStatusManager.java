// Stand-in for the device's com.dream.autosdk library (not available off-device): only the members that
// com.dream.autosdkpoc.camera2.CameraStatusManager calls (getInstance, the listener types, and the methods
// it reaches by reflection).
package com.dream.autosdk.camera2;

import android.media.MediaCodec;

public class CameraStatusManager {

	private static CameraStatusManager instance;

	private onAudioFrameAvailableListener audioListener;
	private onVideoFrameAvailableListener videoListener;

	public static synchronized CameraStatusManager getInstance() {
		if (instance == null) {
			instance = new CameraStatusManager();
		}
		return instance;
	}

	// No recorder or encoder here: the listener is kept and never receives a frame.
	public int onStartAudioRecoder(int sampleRateInHz, int channelCount, int mono, onAudioFrameAvailableListener listener) {
		audioListener = listener;
		return 0;
	}

	public int onStartVideoEncoder(int videoWeight, int videoHeight, int videoKeyInterval, int videoFrameRate, int cameraIndex, int videoStreamType, onVideoFrameAvailableListener listener) {
		videoListener = listener;
		return 0;
	}

	public int onStopAudioRecoder() {
		audioListener = null;
		return 0;
	}

	public int onStopVideoEncoder() {
		videoListener = null;
		return 0;
	}

	public interface onAudioFrameAvailableListener {
		void onAudioFrameAvailable(byte[] buffer, int length);
	}

	public interface onVideoFrameAvailableListener {
		void onVideoFrameAvailable(byte[] buffer, MediaCodec.BufferInfo info);
	}
}

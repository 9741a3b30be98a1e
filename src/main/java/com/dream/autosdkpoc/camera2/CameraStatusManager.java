/*
 * Bridges audio and video frame callbacks from com.dream.autosdk.camera2.CameraStatusManager to
 * this package's own listener interfaces. Each start method creates an SDK-typed adapter and
 * passes it by reflection to the SDK's start method. When that call returns, it maps the caller's
 * listener to the adapter. On each frame the adapter scans the map for the entry whose value is
 * itself and forwards the frame to that key. Stopping clears the whole map, so later frames are
 * dropped.
 */
package com.dream.autosdkpoc.camera2;

import android.media.MediaCodec;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CameraStatusManager {

	private static final String TAG = "AutoSdk-CameraStatusManager";
	private static CameraStatusManager instance = null;
	private static Object localInstance = null;
	/**
	 * Keys are caller listeners and values are their SDK adapters. Example: starting twice with
	 * listener A maps A to the newer adapter, so the older adapter finds no entry and drops its
	 * frames.
	 */
	Map mAudioFrameAvailableListeners = new HashMap();
	Map mVideoFrameAvailableListeners = new HashMap();
	private Class AudioFrameAvailableListenerClass;
	private Class VideoFrameAvailableListenerClass;

	public static synchronized CameraStatusManager getInstance() {
		if (instance == null) {
			instance = new CameraStatusManager();
		}
		return instance;
	}

	/**
	 * localInstance is never assigned, so the SDK singleton is looked up again on every call.
	 */
	private Object getLocalInstance() {
		if (null == localInstance) {
			try {
				// fails if the underlying SDK class is not available
				Class.forName("com.dream.autosdk.camera2.CameraStatusManager").getDeclaredMethod("getInstance");
				return com.dream.autosdk.camera2.CameraStatusManager.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localInstance;
	}

	/**
	 * A ClassNotFoundException leaves the field null, and the matching start method then returns
	 * -1 before contacting the SDK.
	 */
	private CameraStatusManager() {
		try {
			AudioFrameAvailableListenerClass = Class.forName("com.dream.autosdk.camera2.CameraStatusManager$onAudioFrameAvailableListener");
			VideoFrameAvailableListenerClass = Class.forName("com.dream.autosdk.camera2.CameraStatusManager$onVideoFrameAvailableListener");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map is scanned once per audio frame, so the cost grows with the number of registered
	 * listeners.
	 */
	private com.dream.autosdk.camera2.CameraStatusManager.onAudioFrameAvailableListener newAudioFrameAvailableListener() {
		return new com.dream.autosdk.camera2.CameraStatusManager.onAudioFrameAvailableListener() {
			@Override
			public void onAudioFrameAvailable(byte[] buffer, int length) {
				// The unqualified type is this class's nested interface, not the SDK's.
				onAudioFrameAvailableListener listener = null;
				for (Iterator iterator = mAudioFrameAvailableListeners.keySet().iterator(); iterator.hasNext(); ) {
					onAudioFrameAvailableListener candidate = (onAudioFrameAvailableListener) iterator.next();
					if (mAudioFrameAvailableListeners.get(candidate) == this) {
						listener = candidate;
						break;
					}
				}
				// No match means the adapter was replaced or the map was cleared by a stop, so the
				// frame is discarded.
				if (listener != null) {
					listener.onAudioFrameAvailable(buffer, length);
				}
			}
		};
	}

	private com.dream.autosdk.camera2.CameraStatusManager.onVideoFrameAvailableListener newVideoFrameAvailableListener() {
		return new com.dream.autosdk.camera2.CameraStatusManager.onVideoFrameAvailableListener() {
			@Override
			public void onVideoFrameAvailable(byte[] buffer, MediaCodec.BufferInfo info) {
				onVideoFrameAvailableListener listener = null;
				for (Iterator iterator = mVideoFrameAvailableListeners.keySet().iterator(); iterator.hasNext(); ) {
					onVideoFrameAvailableListener candidate = (onVideoFrameAvailableListener) iterator.next();
					if (mVideoFrameAvailableListeners.get(candidate) == this) {
						listener = candidate;
						break;
					}
				}
				if (listener != null) {
					listener.onVideoFrameAvailable(buffer, info);
				}
			}
		};
	}

	public int onStartAudioRecoder(int sampleRateInHz, int channelCount,int mono,onAudioFrameAvailableListener listener) {

		if (null == listener) {
			Log.e(TAG, "Error, onStartAudioRecoder input listener is null");
			return -1;
		}

		// The listener class is needed as a parameter type for the reflective lookup below.
		if (null == AudioFrameAvailableListenerClass) {
			Log.e(TAG, "Error, onStartAudioRecoder input listener not supported");
			return -1;
		}

		// A fresh adapter is built for every start, and it is stored only if the invoke below
		// returns without throwing.
		com.dream.autosdk.camera2.CameraStatusManager.onAudioFrameAvailableListener realListener = newAudioFrameAvailableListener();

		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod(
						"onStartAudioRecoder",new Class[]{int.class,int.class,int.class,AudioFrameAvailableListenerClass});
				method.setAccessible(true);
				int ret = (int) method.invoke(getLocalInstance(),new Object[]{sampleRateInHz, channelCount, mono, realListener});
				// The mapping is stored whatever ret holds, so an error code from the SDK still
				// leaves the listener registered.
				mAudioFrameAvailableListeners.put(listener, realListener);
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int onStartVideoEncoder(int videoWeight, int videoHeight, int videoKeyInterval, int videoFrameRate, int cameraIndex, int videoStreamType,onVideoFrameAvailableListener listener) {

		if (null == listener) {
			Log.e(TAG, "Error, onStartVideoEncoder input listener is null");
			return -1;
		}

		if (null == VideoFrameAvailableListenerClass) {
			Log.e(TAG, "Error, onStartVideoEncoder input listener not supported");
			return -1;
		}

		com.dream.autosdk.camera2.CameraStatusManager.onVideoFrameAvailableListener realListener = newVideoFrameAvailableListener();

		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod(
						"onStartVideoEncoder",new Class[]{int.class,int.class,int.class,int.class,int.class,int.class,VideoFrameAvailableListenerClass});
				method.setAccessible(true);
				int ret = (int) method.invoke(getLocalInstance(),new Object[]{videoWeight, videoHeight, videoKeyInterval, videoFrameRate, cameraIndex, videoStreamType, realListener});
				mVideoFrameAvailableListeners.put(listener, realListener);
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	public int onStopAudioRecoder() {
		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("onStopAudioRecoder");
				method.setAccessible(true);
				int ret= (int) method.invoke(getLocalInstance());
				// All audio mappings are cleared at once, and only after the SDK call returns; if
				// the call throws, they remain.
				mAudioFrameAvailableListeners.clear();
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	public int onStopVideoEncoder() {
		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("onStopVideoEncoder");
				method.setAccessible(true);
				int ret= (int) method.invoke(getLocalInstance());
				// All video mappings are cleared, even when several encoders were started with
				// different listeners.
				mVideoFrameAvailableListeners.clear();
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public interface onAudioFrameAvailableListener {
		void onAudioFrameAvailable(byte[] buffer, int length);
	}

	public interface onVideoFrameAvailableListener {
		void onVideoFrameAvailable(byte[] buffer, MediaCodec.BufferInfo info);
	}

}

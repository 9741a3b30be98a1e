// Stand-in for the device's com.dream.autosdk library (not available off-device): only the members that
// com.dream.autosdkpoc.hardkey.HardKeyManager calls or overrides (getInstance, HardKeyListener, and the
// methods it reaches by reflection).
package com.dream.autosdk.hardkey;

import java.util.ArrayList;
import java.util.List;

public class HardKeyManager {

	private static HardKeyManager instance;

	private final List<HardKeyListener> listeners = new ArrayList<>();

	public static synchronized HardKeyManager getInstance() {
		if (instance == null) {
			instance = new HardKeyManager();
		}
		return instance;
	}

	// No hard keys here: registered listeners are kept and never called.
	public void registerHardKeyListener(HardKeyListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterHardKeyListener(HardKeyListener listener) {
		listeners.remove(listener);
	}

	// The most recently registered listener, or null.
	public HardKeyListener getHardKeyListener() {
		return listeners.isEmpty() ? null : listeners.get(listeners.size() - 1);
	}

	public interface HardKeyListener {
		void onAlarmInputKeyEvent(boolean isPressed, boolean isVoice);

		void onPTTInputKeyEvent(boolean isPressed, boolean isVoice);

		void onShutterInputKeyEvent(boolean isPressed, boolean isVoice);

		void onHighLightsKeyEvent(boolean isPressed, boolean isVoice);

		void onRecordAudioInputKeyEvent(boolean isPressed, boolean isVoice);

		void onRecordVideoInputKeyEvent(boolean isPressed, boolean isVoice);

		void onRadioKeyEvent(int keyCode);
	}
}

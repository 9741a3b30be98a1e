package com.bridavel.client.audiovideo;

import android.os.Process;
import android.util.Log;

import com.bridavel.AppLog;

/**
 * Every call uses the shared SoundDeviceSLES.handle, so the device must be open first; state is
 * static and shared by all instances.
 */
public class SoundPlayerSLES implements SoundPlayer {
	// JNI открытые методы//
	private static native void open(long handle);
	private static native void close(long handle);
	private static native int start(long handle);
	private static native void stop(long handle);
	private static native void write(short[] buffer, int length, boolean urgent, long handle);
	private static native void lock(boolean locked);
	private static native void clear(long handle);
	
	static Boolean writeLogged = false;
	public static Boolean started = false;
	private static Boolean writeSuccessLogged = false;
	// обратные методы
	public static void OnDenoised() {}
	public SoundPlayerSLES() {
	}
	@Override
	public void stop() {
		SoundPlayerSLES.stop(SoundDeviceSLES.handle);
		writeLogged = false;
		AppLog.log((byte) Log.DEBUG, "SoundPlayerSLES", "stopped");
		started = false;
	}
	@Override
	public void start() {
		writeLogged = false;
		SoundPlayerSLES.start(SoundDeviceSLES.handle);
		AppLog.log((byte) Log.DEBUG, "SoundPlayerSLES", "started");
		started = true;
		writeSuccessLogged = false;
	}
	@Override
	public void close() {
		SoundPlayerSLES.close(SoundDeviceSLES.handle);
	}
	public void open() {
			SoundPlayerSLES.open(SoundDeviceSLES.handle);
	}
	@Override
	public void write(short[] buffer, boolean urgent) {
		// writeLogged gates a one-time raise of the writing thread to urgent audio priority; start
		// and stop clear it.
		if (!writeLogged) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			writeLogged = true;
		}
		// The whole array is written; its length is the sample count.
		SoundPlayerSLES.write(buffer, buffer.length, urgent, SoundDeviceSLES.handle);
		if (started && !writeSuccessLogged) {
            AppLog.log((byte) Log.DEBUG, "SoundPlayerSLES", "frame write success");
            writeSuccessLogged = true;
		}
	}
	@Override
	public void clear() {
		SoundPlayerSLES.clear(SoundDeviceSLES.handle);
	}
}

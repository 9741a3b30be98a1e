/*
 * Wraps the native playback functions, each called with the handle that SoundDeviceSLES publishes.
 * start and stop set the started flag and clear the logging and priority flags. write boosts the
 * calling thread's priority the first time after each start or stop, then sends the whole array to
 * native code.
 */
package com.bridavel.client.audiovideo;

import android.os.Process;
import android.util.Log;

import app.ui.AppLog;

public class SoundPlayerSLES {
	// JNI открытые методы//
	private static native void open(long handle);
	private static native void close(long handle);
	private static native int start(long handle);
	private static native void stop(long handle);
	private static native void write(short[] buffer, int length, boolean urgent, long handle);
	private static native void lock(boolean locked);
	private static native void clear(long handle);
	
	/**
	 * Despite its name, this flag records that the writing thread's priority has been raised.
	 */
	static Boolean writeLogged = false;
	public static Boolean started = false;
	private static Boolean writeSuccessLogged = false;
	// обратные методы
	public static void OnDenoised() {}
	public SoundPlayerSLES() {
	}
	public void stop() {
		SoundPlayerSLES.stop(SoundDeviceSLES.handle);
		writeLogged = false;
		AppLog.dispatchLog((byte) Log.DEBUG, "SoundPlayerSLES", "stopped");
		started = false;
	}
	public void start() {
		writeLogged = false;
		SoundPlayerSLES.start(SoundDeviceSLES.handle);
		AppLog.dispatchLog((byte) Log.DEBUG, "SoundPlayerSLES", "started");
		started = true;
		writeSuccessLogged = false;
	}
	public void close() {
		SoundPlayerSLES.close(SoundDeviceSLES.handle);
	}
	public void open() {
			SoundPlayerSLES.open(SoundDeviceSLES.handle);
	}
	public void write(short[] buffer, boolean urgent) {
		if (!writeLogged) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			writeLogged = true;
		}
		// The length is always buffer.length, so the array must hold exactly the samples to play.
		SoundPlayerSLES.write(buffer, buffer.length, urgent, SoundDeviceSLES.handle);
		// Logs only the first write after each start.
		if (started && !writeSuccessLogged) {
            AppLog.dispatchLog((byte) Log.DEBUG, "SoundPlayerSLES", "frame write success");
            writeSuccessLogged = true;
		}
	}
	public void clear() {
		SoundPlayerSLES.clear(SoundDeviceSLES.handle);
	}
}

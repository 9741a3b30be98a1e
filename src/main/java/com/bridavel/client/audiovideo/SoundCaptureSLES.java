/*
 * Wraps the native capture functions that work on the shared audio handle, and passes the samples
 * the native side reports to one registered callback. The constructor stores the instance and the
 * shared buffer in static fields, so OnSamplesRead always hands the callback that same array.
 * start and startLocked schedule a read task every 60 ms, and stop and stopLocked cancel it.
 * SoundDeviceSLES must be constructed first, or sampleBuffer stays null and the handle is 0.
 */
package com.bridavel.client.audiovideo;

import android.os.Process;
import android.util.Log;

import app.ui.AppLog;

import java.util.Timer;

public class SoundCaptureSLES implements SoundCapture {
	// JNI открытые методы//
	private static native int open(long handle);
	private static native void close(long handle);
	private static native int start(long handle);
	private static native void stop(long handle);
	static native int read(long handle, short[] buffer);
	private static native void lock(boolean locked);
	private static native void skipframes(int count );
	// Обратные методы вызова JNI
	public static void OnSamplesRead()	{
		// The priority is raised once, on whichever thread calls back. Start and stop clear the
		// flag, so each new capture thread gets boosted again.
		if (!threadPriorityBoosted)	{
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			threadPriorityBoosted = true;
		}
		if (callback != null) {
			callback.onSamples(instance, sampleBuffer);

			// Logs only the first delivery after each start or startLocked, because those reset
			// successLogged.
			if (started && !successLogged) {
				AppLog.dispatchLog((byte) Log.DEBUG, "SoundCaptureSLES", "frame read success");
				successLogged = true;
			}
		}
	}
	public static void OnSamplesDenoised() {
		if (!threadPriorityBoosted)	{
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			threadPriorityBoosted = true;
		}
	}
	// экземпляр SoundCapture
	private static SoundCaptureSLES instance;	
	// интерфейс обратного вызова
	private static SoundCaptureCallback callback;
	// буфер, используемый для обмена данными с JNI-методами захвата звука
	public static short[] sampleBuffer;
	// присвоен приоритет потоку захвата звука
	static Boolean threadPriorityBoosted = false;
	Timer readTimer;
	public static Boolean started = false;
	private static Boolean successLogged = false;
	/**
	 * All state here is static, so a second instance replaces the first as the callback source and
	 * re-reads SoundDeviceSLES.buffer.
	 */
	public SoundCaptureSLES() {		
		// сохраним для дальнейшего использования
		instance = this;
		sampleBuffer = SoundDeviceSLES.buffer;
	}
	public void setLocked(Boolean locked) {
		lock(locked);
	}
	@Override
	public void stopLocked() {		
		// The timer is cancelled before locking so that no new read ticks get scheduled.
		// Cancelling does not interrupt a read that is already running.
		if(readTimer != null) {
			readTimer.cancel();
			readTimer = null;
		}
		lock(true);
		threadPriorityBoosted = false;
		AppLog.dispatchLog((byte) Log.DEBUG, "SoundCaptureSLES", "stopped locked");
		started = false;
	}
	@Override
	public void startLocked() {
		threadPriorityBoosted = false;
		lock(false);
		// An existing timer is kept, so calling this twice does not add a second task. The first
		// read runs at once, then one runs every 60 ms.
		if(readTimer == null) {
			readTimer = new Timer("SoundReadTimer-Timer");	
			readTimer.scheduleAtFixedRate(new LockedCaptureReadTask(this), 0, 60);
		}
		AppLog.dispatchLog((byte) Log.DEBUG, "SoundCaptureSLES", "started locked");
		started = true;
		successLogged = false;
	}
	@Override
	public void start() {
		threadPriorityBoosted = false;
		start(SoundDeviceSLES.handle);
		// This follows the same reuse rule as startLocked, but it uses CaptureReadTask and the
		// native start instead of unlocking.
		if(readTimer == null) {
			readTimer = new Timer("SoundReadTimer-Timer");	
			readTimer.scheduleAtFixedRate(new CaptureReadTask(this), 0, 60);
		}
		AppLog.dispatchLog((byte) Log.DEBUG, "SoundCaptureSLES", "started");
		started = true;
		successLogged = false;
	}
	@Override
	public void stop() {
		if(readTimer != null) {
			readTimer.cancel();
			readTimer = null;
		}
		stop(SoundDeviceSLES.handle);
		threadPriorityBoosted = false;
		AppLog.dispatchLog((byte) Log.DEBUG, "SoundCaptureSLES", "stopped");
		started = false;
	}
	/**
	 * Returns the native status code unchanged. This is an instance method with the same name as
	 * the static native open.
	 */
	public int open() {
		return SoundCaptureSLES.open(SoundDeviceSLES.handle);
	}
	@Override
	public void close() {
		SoundCaptureSLES.close(SoundDeviceSLES.handle);
	}
	@Override
	public void skipFrames(int frames) {
		skipframes(frames);
	}
	@Override
	public void setCallback(SoundCaptureCallback cb) {
		callback = cb;
	}
	
	public static native void startBeep(int state, int frequency);
}

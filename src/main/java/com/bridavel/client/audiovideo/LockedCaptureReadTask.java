package com.bridavel.client.audiovideo;

/**
 * The read task SoundCaptureSLES runs in locked mode (startLocked). The locking itself is done by
 * the native capture (lock(false) before the task starts, lock(true) on stopLocked), so reading
 * is the same as in CaptureReadTask.
 */
public class LockedCaptureReadTask extends CaptureReadTask {

	public LockedCaptureReadTask(SoundCaptureSLES capture) {
		super(capture);
	}
}

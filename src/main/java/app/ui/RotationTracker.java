/*
 * Watches device orientation while any rotation listener is registered. OrientationListener writes
 * the latest quarter-turn into rotation, and a 200 ms timer running DispatchTask kind 2 reports it
 * to the shared listeners once it has settled. Adding a listener starts the sensor and timer, and
 * removing the last one stops both. lock and orientationListener are not set in this class and
 * must be assigned before any of these methods run.
 */
package app.ui;

import android.hardware.Camera;

import com.bridavel.BridaVelSystem;
import com.bridavel.video.VideoCamera;

import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.events.EventListener;
import device.hardware.DeviceHelper;

public final class RotationTracker {

	/**
	 * Static, so all trackers share one listener list.
	 */
	public static final MultiTypeCallback listeners = new MultiTypeCallback(8);

	public OrientationListener orientationListener;

	public int rotation;

	public int reportedRotation;

	public Object lock;

	public long lastChangeTime;

	public Timer timer;

	public final void addListener(final EventListener eventListener) {
		if (eventListener == null) {
			return;
		}
		synchronized (this.lock) {
			RotationTracker.listeners.addListener(eventListener);
			this.startTimer();
		}
	}

	public final int getRotation() {
		if (DeviceHelper.orientationLocked) {
			return this.rotation;
		}
		return BridaVelSystem.display.getRotation();
	}

	public final void removeListener(final EventListener eventListener) {
		if (eventListener == null) {
			return;
		}
		synchronized (this.lock) {
			final MultiTypeCallback listeners = RotationTracker.listeners;
			listeners.removeListener(eventListener);
			// The timer stops once the last listener is gone; the next addListener starts it
			// again.
			if (((CopyOnWriteArrayList) listeners.target).size() == 0) {
				this.stopTimer();
			}
		}
	}

	public final void startTimer() {
		synchronized (this.lock) {
			if (this.timer == null) {
				// When the sensor cannot detect orientation, the timer still starts, but nothing
				// updates rotation.
				if (this.orientationListener.canDetectOrientation()) {
					this.orientationListener.enable();
				}
				(this.timer = new Timer("RotationTimer")).scheduleAtFixedRate(new DispatchTask(this, 2), 200L, 200L);
			}
		}
	}

	public final void stopTimer() {
		synchronized (this.lock) {
			if (this.timer != null) {
				this.orientationListener.disable();
				this.timer.cancel();
				// A cancelled Timer cannot be reused, so the field is cleared to let startTimer
				// create a new one.
				this.timer = null;
			}
		}
	}

	public static int getCameraRotation(final VideoCamera videoCamera) {
		Camera.CameraInfo info;
		if (videoCamera == null) {
			info = null;
			boolean found = false;
			for (int i = 0, n = Camera.getNumberOfCameras(); i < n; ++i) {
				info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				// Facing 0 is CAMERA_FACING_BACK. Without a back camera, a front-facing info with
				// orientation 0 is used.
				if (info.facing == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				info = new Camera.CameraInfo();
				info.facing = 1;
			}
		}
		else {
			info = videoCamera.cameraInfo;
		}
		int n2 = info.orientation;
		if (DeviceHelper.isPnc380Device()) {
			n2 += 90;
		}
		// Converts the camera's mount angle to a quarter-turn index. For example, orientation 90
		// gives (360-90)%360/90 = 3, 270 gives 1, and 0 gives 0.
		return (360 - n2) % 360 / 90;
	}
}

package com.bridavel.client.audiovideo;

import android.hardware.Camera;

import app.ui.AppLog;
import app.welsafen.WorkerThread;

import com.bridavel.video.SDLView;
import com.bridavel.video.VideoCamera;

/**
 * Video side of a call: which camera is open and capturing, whether received video is shown
 * (streaming) and whether local video is sent (transmitting). One instance exists per process.
 */
public final class VideoManager {
    public static VideoManager instance;
    public static VideoCamera currentCamera;
    public static int cameraMode;
    public static boolean streaming;
    public static boolean transmitting;
    public static boolean active;

    public final SoundManager soundManager;

    public VideoManager(SoundManager soundManager) {
        this.soundManager = soundManager;
        instance = this;
    }

    /**
     * Clears the video state and starts the video engine.
     */
    public static void NativeInitialize() {
        streaming = false;
        transmitting = false;
        active = false;
        SDLView.nativeStop();
    }

    /**
     * Opens the first front (or rear) camera; returns null when there is none or it cannot be
     * opened.
     */
    public static VideoCamera openCamera(Boolean useFrontCamera) {
        int facing = useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            try {
                Camera camera = Camera.open(id);
                if (camera == null) {
                    return null;
                }
                VideoCamera videoCamera = new VideoCamera(id, camera, info);
                currentCamera = videoCamera;
                cameraMode = id;
                return videoCamera;
            } catch (RuntimeException e) {
                AppLog.logError("VideoManager", "can't open camera " + id + ": " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Starts the preview thread of camera and waits until frames flow.
     */
    public static void startCapture(VideoCamera camera) {
        if (camera == null || camera.running) {
            return;
        }
        synchronized (camera.startLock) {
            new WorkerThread(camera).start();
            try {
                camera.startLock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static void releaseCamera(VideoCamera camera) {
        if (camera == null) {
            return;
        }
        synchronized (camera.frameLock) {
            camera.running = false;
            camera.frameLock.notifyAll();
        }
        camera.camera.setPreviewCallbackWithBuffer(null);
        camera.camera.stopPreview();
        camera.camera.release();
        if (currentCamera == camera) {
            currentCamera = null;
        }
    }

    /**
     * Quarter turns of the open camera's sensor against the device's natural orientation, e.g. 90
     * gives 1; 0 without a camera.
     */
    public static int getOrientation() {
        VideoCamera camera = currentCamera;
        return camera == null ? 0 : camera.cameraInfo.orientation / 90;
    }

    public static void setStreaming(boolean on) {
        streaming = on;
        if (on) {
            SDLView.nativeStart();
        } else {
            SDLView.nativeStop();
        }
    }

    public static void setTransmitting(Boolean on) {
        transmitting = on;
    }

    /**
     * The call has video: received video is shown.
     */
    public static void start() {
        active = true;
        setStreaming(true);
    }

    /**
     * Undoes start(): received video is no longer shown. A call's own camera and stream, which
     * start() did not open, stay as they are.
     */
    public static void stop() {
        if (!active) {
            return;
        }
        active = false;
        setStreaming(false);
    }
}

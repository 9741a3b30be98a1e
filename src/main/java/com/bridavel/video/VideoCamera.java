package com.bridavel.video;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * One opened camera and its preview state. The capture thread (WorkerThread mode 2) feeds
 * preview frames through frameData, guarded by frameLock, and passes each to ReceiveFrame while
 * running is set. startLock is signalled once the preview runs.
 */
public final class VideoCamera {
    public final int id;
    public final Camera camera;
    public final Camera.CameraInfo cameraInfo;
    public final Object frameLock = new Object();
    public final Object startLock = new Object();
    public SurfaceTexture surfaceTexture;
    public int width;
    public int height;
    public int format;
    public int frameSize;
    public byte[] frameData;
    public boolean supported;
    public volatile boolean running;

    /**
     * Sets the camera to its largest NV21 preview size within 640x480; supported stays false when
     * the camera offers neither NV21 nor such a size, and width and height then keep the camera's
     * current preview size.
     */
    public VideoCamera(int id, Camera camera, Camera.CameraInfo cameraInfo) {
        this.id = id;
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size chosen = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= 640 && size.height <= 480
                    && (chosen == null || size.width * size.height > chosen.width * chosen.height)) {
                chosen = size;
            }
        }
        boolean nv21 = parameters.getSupportedPreviewFormats().contains(android.graphics.ImageFormat.NV21);
        if (chosen != null && nv21) {
            parameters.setPreviewSize(chosen.width, chosen.height);
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.setParameters(parameters);
            supported = true;
        }
        Camera.Size current = camera.getParameters().getPreviewSize();
        width = current.width;
        height = current.height;
        format = camera.getParameters().getPreviewFormat();
        frameSize = width * height * android.graphics.ImageFormat.getBitsPerPixel(format) / 8;
        frameData = new byte[frameSize];
    }

    /**
     * Hands one preview frame to the video engine, which encodes it for the call and draws the
     * local preview.
     */
    public void ReceiveFrame(byte[] data, int width, int height, int format) {
        SDLView.PushCameraFrame(data, width, height, format);
    }
}

/*
 * Routes each camera preview frame to one of two consumers chosen by mode. Mode 0 copies the frame
 * into a video camera's shared buffer and wakes its waiting reader. Every other mode hands the
 * frame to a code scanner's decoder as a pending task. The owner object is cast differently per
 * mode, so it must match the mode given at construction or a ClassCastException follows.
 */
package app.media;

import app.welsafen.WorkerThread;

import android.hardware.Camera;

import com.budiyev.android.codescanner.CodeScanner;
import com.bridavel.video.VideoCamera;

import scanner.DecodeTask;
import t.k_2;
import t.o_2;
import t.p_2;

public final class CameraPreviewCallback implements Camera.PreviewCallback {

    public final Object owner;
    public final int mode;

    public CameraPreviewCallback(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        switch (mode) {
            case 0:
                this.deliverFrame(data, camera);
                break;
            // Any mode other than 0, not just 1, reaches the scanner path, because default falls
            // through into case 1.
            default:
            case 1:
                // Frames are dropped unless the scanner is initialized, is not stopping its
                // preview, is not in PREVIEW scan mode, and the buffer is non-null.
                if (((CodeScanner) this.owner).mInitialized && !((CodeScanner) this.owner).mStoppingPreview && ((CodeScanner) this.owner).mScanMode != p_2.PREVIEW && data != null) {
                    k_2 decoder = ((CodeScanner) this.owner).mDecoderWrapper;
                    if (decoder != null && decoder.b.state == 2) {
                        o_2 frame = ((CodeScanner) this.owner).mScannerView.getFrameRect();
                        // Decoding is skipped unless the frame rect's c minus a and d minus b are
                        // both at least 1.
                        if (frame != null && frame.c - frame.a >= 1 && frame.d - frame.b >= 1) {
                            DecodeTask task = new DecodeTask(
                                    data,
                                    decoder.c,
                                    decoder.d,
                                    decoder.e,
                                    frame,
                                    decoder.f,
                                    decoder.g);
                            // There is a single pendingTask slot, so a newer frame replaces one
                            // the decoder has not yet taken. The notify wakes a thread waiting on
                            // the same lock, and nothing is stored while state is 5.
                            synchronized (decoder.b.lock) {
                                if (decoder.b.state != 5) {
                                    decoder.b.pendingTask = task;
                                    decoder.b.lock.notify();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    private void deliverFrame(byte[] data, Camera camera) {
        synchronized (((VideoCamera) ((WorkerThread) this.owner).target).frameLock) {
            // frameData must be at least data.length bytes or arraycopy throws. Copying and
            // notifying under frameLock lets the reader see a whole frame.
            System.arraycopy(data, 0, ((VideoCamera) ((WorkerThread) this.owner).target).frameData, 0, data.length);
            ((VideoCamera) ((WorkerThread) this.owner).target).frameLock.notify();
        }
        // The buffer goes back to the camera for reuse only while running, so after that this
        // callback returns no more buffers.
        if (((VideoCamera) ((WorkerThread) this.owner).target).running) {
            camera.addCallbackBuffer(data);
        }
    }
}

/*
 * Runs one of several background jobs on a single Thread subclass, chosen by mode. The jobs are a
 * ThreadWorker lifecycle, a Bluetooth connect, a camera frame loop, a tile cache trim, a HID read
 * loop and a code-scanner decode loop. The typed constructors fix mode 0, 2 or 5, and the generic
 * one takes any mode. Each job casts target to the type it expects, so a mismatched pair fails
 * with ClassCastException, and any mode outside 0 to 4 runs the code scanner.
 */
package app.welsafen;

import app.ui.AppLog;

import gaia.BluetoothConnection;
import gaia.BluetoothReader;

import org.osmdroid.config.Configuration;

import app.media.CameraPreviewCallback;

import scanner.CodeScanner2;
import scanner.DecodeTask;

import app.settings.AppSettings;

import tiles.FileAgeComparator;
import tiles.TileCache;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Process;
import android.util.Log;

import com.budiyev.android.codescanner.DecodeCallback;
import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.video.VideoCamera;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import org.libsdl.app.h_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class WorkerThread extends Thread {
    public final int mode;
    public final Object target;

    public WorkerThread(ThreadWorker target, String name) {
        super(name);
        this.mode = 0;
        this.target = target;
    }

    public WorkerThread(VideoCamera target) {
        super("VideoCamera");
        this.mode = 2;
        this.target = target;
    }

    public WorkerThread(CodeScanner2 target) {
        super("cs-decoder");
        this.mode = 5;
        this.target = target;
    }

    /**
     * Unlike the other constructors this one keeps the thread's default name; trimTileCache
     * ignores target.
     */
    public WorkerThread(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Thread's run().
     */
    @Override
    public void run() {

        switch (mode) {
            case 0:
                runWorkerTask();
                break;

            case 1:
                runBluetoothConnect();
                break;

            case 2:
                runCameraLoop();
                break;

            case 3:
                trimTileCache();
                break;

            case 4:
                runHidReader();
                break;

            default:
                runCodeScanner();
        }
    }

//<editor-fold defaultstate="collapsed" desc="mode:0 ThreadWorker methods">

    private void runWorkerTask() {

        final ThreadWorker self = (ThreadWorker)target;

        // lock stays held through prepare, execute and cleanup, so stop cannot enter its block
        // until the run ends or execute waits on lock.
        synchronized (self.lock) {

            // Recorded for stop to join; error is cleared so logError reports only this run.
            self.thread = Thread.currentThread();
            self.error = null;

            if (!self.ready)
                return;

            self.cancelled = false;
            self.ready = false;
            self.busy = true;
            // Wakes start2 only after the flags are set, so start2 returns seeing ready false and
            // busy true.
            synchronized (self.waitLock) {
                self.waitLock.notifyAll();
            }

            // A prepare failure breaks out of this block, skipping execute, onDisconnected and
            // cleanup.
            workerTask: {
                try {
                    self.prepare();
                } catch (Exception ex) {
                    self.busy = false;
                    self.error = ex;
                    break workerTask;
                }

                try {
                    self.execute();

                    self.busy = false;
                    if (self.callback != null)
                        self.callback.onDisconnected(self);

                } catch (Exception ex) {
                    self.busy = false;
                    self.error = ex;

                    if (self.callback != null)
                        self.callback.onDisconnected(self);
                }

                // cleanup runs whether execute returned or threw; its own exception replaces the
                // one from execute, so only the cleanup exception is logged then.
                try {
                    self.cleanup();

                } catch (Exception ex) {
                    self.error = ex;
                }
            }

            // Resetting ready lets the same worker be started again.
            self.busy = false;
            self.cancelled = false;
            self.ready = true;
        }

        try {
            self.logError(null);
        } catch (Exception ex) {
            AppLog.logInfo("ThreadWorkerClass", ex.getMessage());
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="mode:1 BluetoothConnection methods">

    private void runBluetoothConnect() {

        final BluetoothConnection self = (BluetoothConnection)target;

        try {
            // Discovery is cancelled first since an ongoing discovery slows a connection attempt.
            self.adapter.cancelDiscovery();

            // connect blocks until connected or failed; on success a separate BluetoothReader
            // thread takes over reading and this thread ends.
            self.socket.connect();
            self.inputStream = self.socket.getInputStream();

            final BluetoothReader reader = new BluetoothReader(self);
            reader.start();

        } catch (Exception e) {

            // Any failure is posted to the handler as message 2 carrying the exception.
            self.handler.obtainMessage(2, e).sendToTarget();
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="mode:2 VideoCamera methods">

    private void runCameraLoop() {

        final VideoCamera self = (VideoCamera)target;

        self.camera.setPreviewCallbackWithBuffer(null);

        // If the surface texture for this camera doesn't exist yet, create it
        if (self.surfaceTexture == null) {

            // The texture is created only once and later runs reuse the stored SurfaceTexture; a
            // failure to attach it is logged and setup continues.
            try {
                final int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);

                self.surfaceTexture = new SurfaceTexture(textures[0]);
                self.camera.setPreviewTexture(self.surfaceTexture);

            } catch (IOException e) {
                AppLog.logError("VideoCamera", "setPreviewTexture fails: " + e);
            }
        }

        self.camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback(this, 0));

        // Add empty buffers into the queue, at most 25
        final int target = 5000000 / self.frameSize;
        final int max = Math.min(target, 25);
        for (int s = 0; s < max; s++) {
            self.camera.addCallbackBuffer(new byte[self.frameSize]);
        }

        self.camera.startPreview();
        self.running = true;

        // frameLock is held while startLock is notified and until wait releases it, so a notify on
        // frameLock cannot slip in before the loop starts waiting.
        synchronized(self.frameLock) {

            synchronized (self.startLock) {
                self.startLock.notifyAll();
            }

            try {
                while (self.running) {
                    self.frameLock.wait();

                    // Rechecked after waking so that clearing running ends the loop without
                    // calling ReceiveFrame.
                    if (!self.running)
                        break;
                    self.ReceiveFrame(self.frameData, self.width, self.height, self.format);
                }

                // Reached only when the loop ends normally; an interrupt skips saving the camera
                // mode.
                final int cameraMode = VideoManager.cameraMode;
                if (cameraMode > 2) {
                    AppSettings.setDsCamera(cameraMode);
                }
            } catch (InterruptedException e) {
            }
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="mode:4 HID device methods">

    private void runHidReader() {

        final h_2 self = (h_2)target;

        final int maxPacketSize = self.g.getMaxPacketSize();
        final byte[] buffer = new byte[maxPacketSize];

        // bulkTransfer returns after at most 1000 ms, so self.j is rechecked even when no data
        // arrives.
        while (self.j) {
            int bulkTransfer;
            try {
                bulkTransfer = self.f.bulkTransfer(self.g, buffer, maxPacketSize, 1000);
            } catch (Exception e) {
                Log.v("hidapi", "Exception in UsbDeviceConnection bulktransfer: " + e);
                return;
            }

            if (bulkTransfer > 0) {
                // A short read is copied to an array of its exact length, while a full packet
                // hands over buffer itself, which the next read overwrites. Non-positive results
                // deliver nothing.
                final byte[] report = bulkTransfer == maxPacketSize ? buffer : Arrays.copyOfRange(buffer, 0, bulkTransfer);
                if (!self.k)
                    self.a.HIDDeviceInputReport(self.e, report);
            }
        }
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="mode:5 CodeScanner methods">

    private void runCodeScanner() {

        final CodeScanner2 self = (CodeScanner2)target;

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            CodeScanner2.setState(self, 2);

            final Result result;

            try {
                DecodeTask task;
                // Waits under lock until a pending task exists, then takes it and clears the slot.
                // An interrupt while waiting sets state 5 and is the method's only return.
                while (true) {
                    synchronized (self.lock) {

                        task = self.pendingTask;

                        // Wait for new frame
                        if (task == null) {

                            try {
                                self.lock.wait();

                            } catch (InterruptedException ignored) {
                                CodeScanner2.setState(self, 5);
                                return;
                            }

                            continue;
                        }

                        self.pendingTask = null;
                    }
                    break;
                }

                CodeScanner2.setState(self, 3);
                // Decoding runs outside lock, so a new task can be posted meanwhile; a
                // ReaderException or null result starts the next round.
                result = task.decode(self.reader);

            } catch (ReaderException ignored) {
                continue;
            }

            if (result == null)
                continue;

            // Drops any task posted while decoding ran.
            self.pendingTask = null;

            // The callback fires only if setState(self, 4) returns true, and is read once into a
            // local so it cannot change between the null check and the call.
            if (CodeScanner2.setState(self, 4)) {
                final DecodeCallback callback = self.callback;
                if (callback != null)
                    callback.onDecoded(result);
            }
        }
    }

//</editor-fold>

    private void trimTileCache() {

        // Zeroed so the measurement below starts from nothing.
        TileCache.cacheSize = 0L;
        File cacheDir = Configuration.getInstance().getOsmdroidTileCache();

        // Measure the current size of the tile cache
        TileCache.measureDirectory(cacheDir);

        // If trimming the tile cache is required
        if (TileCache.cacheSize > Configuration.getInstance().getTileFileSystemCacheMaxBytes()) {

            // Trimming starts only above the max threshold, is rechecked under the directory lock,
            // then deletes down to the trim threshold. For example, with 650,000,000 bytes, max
            // 600,000,000 and trim 500,000,000, files go until at most 500,000,000 remain.
            cacheDir = Configuration.getInstance().getOsmdroidTileCache();
            synchronized (cacheDir) {

                // If trimming the tile cache is still required
                if (TileCache.cacheSize > Configuration.getInstance().getTileFileSystemCacheTrimBytes()) {

                    Log.d("OsmDroid", "Trimming tile cache from " + TileCache.cacheSize + " to " + Configuration.getInstance().getTileFileSystemCacheTrimBytes());

                    // Get a list of all files in the tile cache
                    final ArrayList<File> files = TileCache.listFiles(Configuration.getInstance().getOsmdroidTileCache());

                    // Sort the files
                    final File[] sortedFiles = files.toArray(new File[0]);
                    final FileAgeComparator f = new FileAgeComparator(0);
                    // Files are deleted in the order FileAgeComparator(0) sorts them.
                    Arrays.sort(sortedFiles, f);

                    // Delete files until the target capacity is reached
                    for (final File file : sortedFiles) {

                        // If the target capacity has been reached
                        if (TileCache.cacheSize <= Configuration.getInstance().getTileFileSystemCacheTrimBytes()) {
                            break;
                        }

                        // Length is read before deleting, and the count drops only when delete
                        // succeeds; a failed delete leaves the count and moves on to the next
                        // file.
                        final long fileLength = file.length();

                        if (file.delete()) {
                            TileCache.cacheSize -= fileLength;
                        }
                    }

                    Log.d("OsmDroid", "Finished trimming tile cache");
                }
            }
        }
    }
}

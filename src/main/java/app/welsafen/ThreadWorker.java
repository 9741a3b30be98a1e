/*
 * Base for background tasks run by WorkerThread: start2 spawns the thread and blocks until the
 * task has begun. The thread runs prepare, execute and cleanup while holding lock, and stop sets
 * cancelled and joins. The ready, busy and cancelled flags track that cycle, and error keeps the
 * last exception of a run.
 */
package app.welsafen;

import app.ui.AppLog;

import java.io.IOException;

/**
 * Generic threaded worker
 */
public abstract class ThreadWorker {

    //region Member Variables

    public final Object lock = new Object();
    public final Object waitLock = new Object();

    public boolean ready = true;
    public boolean cancelled = false;
    public boolean busy = false;

    public Thread thread;
    public ClientSession callback;

    public Exception error;

    //endregion

    public ThreadWorker() {
    }

    /**
     * Prepare.
     * @throws IOException
     */
    public void prepare() throws IOException {
    }

    /**
     * Cleanup.
     * @throws IOException
     */
    public void cleanup() throws IOException {
    }

    /**
     * Start worker
     */
    public final void start2(String name) {

        // Holding waitLock before starting the thread means its notify cannot come before wait
        // begins.
        synchronized (this.waitLock) {

            final WorkerThread thread = new WorkerThread(this,name);
            thread.start();

            try {
                this.waitLock.wait();

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stop worker
     */
    public void stop() {

        // Set before taking lock, which the worker holds for its whole run, so execute can see it
        // early.
        this.cancelled = true;
        Thread thread = null;
        synchronized (this.lock) {
            thread = this.thread;
            this.cancelled = true;
            this.lock.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs exceptions thrown while a thread is running
     */
    public void logError(Class logTag) {

        final String TAG = (logTag != null)? logTag.getSimpleName() : "ThreadWorkerClass";

        if (this.error != null) {
            final String e = this.error.toString();
            // runWorkerTask passes null, so this branch needs a caller that passes a class named
            // with CommandReader.
            if ((TAG.endsWith("CommandReader")) && (e.contains("Error reading from socket"))) {
                // a lost connection is not logged as an error
                AppLog.logWarning(TAG, "Terminating ... connection lost");
            } else {
                AppLog.logError(TAG, "Terminating ... " + this.error.toString());
                this.error.printStackTrace();
            }
        }
    }

    /**
     * Execute worker
     */
    public abstract void execute() throws IOException, InterruptedException;
}

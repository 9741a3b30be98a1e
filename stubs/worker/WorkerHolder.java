// Stand-in for a bundled library's obfuscated handler-thread holder (internal, not served here): the thread that
// app.ui.DeferredAction2 quits.
package worker;

import android.os.HandlerThread;

public final class WorkerHolder {
    public final HandlerThread thread;

    public WorkerHolder(HandlerThread thread) {
        this.thread = thread;
    }
}

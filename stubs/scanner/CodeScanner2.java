// Stand-in for the code-scanner library's obfuscated decoder (internal, not served here): the state, lock, pending
// task, zxing reader and callback that app.welsafen.WorkerThread's "cs-decoder" loop and
// app.media.CameraPreviewCallback use. States: 1 initialized, 2 idle, 3 decoding, 4 decoded, 5 stopped.
package scanner;

import app.welsafen.WorkerThread;

import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Map;
import java.util.function.IntPredicate;

public final class CodeScanner2 {
    public final Object lock = new Object();
    public final MultiFormatReader reader = new MultiFormatReader();
    public final WorkerThread thread;
    public final IntPredicate stateListener;
    public volatile DecodeCallback callback;
    public volatile DecodeTask pendingTask;
    public volatile int state;

    public CodeScanner2(IntPredicate stateListener, Map<DecodeHintType, Object> hints, DecodeCallback callback) {
        this.stateListener = stateListener;
        this.callback = callback;
        this.reader.setHints(hints);
        this.thread = new WorkerThread(this);
        setState(this, 1);
    }

    public void start() {
        thread.start();
    }

    public void shutdown() {
        thread.interrupt();
        pendingTask = null;
    }

    /**
     * Stores the new state and returns whether the listener accepts it (always, without a
     * listener).
     */
    public static boolean setState(CodeScanner2 decoder, int state) {
        decoder.state = state;
        IntPredicate listener = decoder.stateListener;
        return listener == null || listener.test(state);
    }
}

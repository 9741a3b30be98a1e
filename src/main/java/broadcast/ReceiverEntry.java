package broadcast;

import android.content.BroadcastReceiver;

/**
 * One registration of a receiver; dead once it is unregistered.
 */
public final class ReceiverEntry {
    public final BroadcastReceiver receiver;
    public boolean dead;

    public ReceiverEntry(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}

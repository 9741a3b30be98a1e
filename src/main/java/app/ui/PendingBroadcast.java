package app.ui;

/**
 * An intent waiting in a broadcast.BroadcastQueue with the receiver entries that match it.
 */
public final class PendingBroadcast {
    public final Object intent;
    public final Object receivers;

    public PendingBroadcast(Object intent, Object receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }
}

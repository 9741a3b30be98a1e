package app.events;

import app.fleet.call.PendingCall;

/** An invitation to a call arrived; the call waits for an answer. */
public final class CallCreatedEvent {
    public PendingCall call;
}

package app.events;

import app.fleet.call.PendingCall;

/** The answer to an invitation: response 0 accepts the pending call, any other value drops it. */
public final class CallEndedEvent {
    public final PendingCall call;
    public final byte response;

    public CallEndedEvent(PendingCall call, byte response) {
        this.call = call;
        this.response = response;
    }
}

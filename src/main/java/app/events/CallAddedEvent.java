package app.events;

import app.fleet.call.ActiveCall;

/** A call was added to the active calls. */
public final class CallAddedEvent {
    public final ActiveCall call;

    public CallAddedEvent(ActiveCall call) {
        this.call = call;
    }
}

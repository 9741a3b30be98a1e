package app.events;

import app.fleet.call.ActiveCall;

/** A call was ended and removed from the active calls. */
public final class CallRemovedEvent {
    public final ActiveCall call;

    public CallRemovedEvent(ActiveCall call) {
        this.call = call;
    }
}

package app.events;

import app.fleet.call.ActiveCall;

/**
 * An update of an active call: action is the update type (5 rotation/resolution, 6 connection
 * state) and data the update's content, or null.
 */
public final class CallEvent {
    public final ActiveCall call;
    public final byte action;
    public final Object data;

    public CallEvent(ActiveCall call, byte action, Object data) {
        this.call = call;
        this.action = action;
        this.data = data;
    }
}

package app.events;

import app.protocol.ControlMessage;

/** A control command from the server. */
public final class ControlEvent {
    public ControlMessage message;
}

package app.events;

import app.protocol.EventRecord;

/** An emergency alarm that the server reports as cleared. */
public final class AlarmClearedEvent {
    public EventRecord message;
}

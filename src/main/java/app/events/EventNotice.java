package app.events;

import app.protocol.EventRecord;

/** An event record (e.g. a finished download or a received event) to show and store. */
public final class EventNotice {
    public EventRecord record;
}

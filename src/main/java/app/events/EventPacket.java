package app.events;

/** A payload published on the shared event bus (e.g. the search text). */
public final class EventPacket {
    public Object payload;
}

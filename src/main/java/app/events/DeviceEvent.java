package app.events;

/**
 * A state change of a subscriber, group or the client itself: code says what changed (e.g. 10/12
 * lists loaded, 14 update status), action how (0 added, 1 changed, 3 removed); subject is the
 * object concerned and data any extra content.
 */
public final class DeviceEvent {
    public Object subject;
    public Object data;
    public short code;
    public byte action;
}

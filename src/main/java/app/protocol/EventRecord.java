package app.protocol;

import java.util.UUID;

/** EMERGENCY_ACK (82) {EmergencyID}: the emergency was cleared. */
public final class EventRecord extends Message2 {
    public UUID id;

    public EventRecord(int i, byte b) {
        super(i, b);
    }
}

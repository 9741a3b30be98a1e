package app.protocol;

import java.util.UUID;

/** EMERGENCY_ACK (82) {EmergencyID, Content, ClientID}: the emergency was cleared, with its note and the clearing client. */
public final class EventRecord extends Message2 {
    public UUID id;
    public String content;
    public UUID senderId;

    public EventRecord(int i, byte b) {
        super(i, b);
    }
}

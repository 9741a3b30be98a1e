package app.events;

import app.protocol.EmergencyMessage;

/** An emergency (SOS) alarm raised by a subscriber. */
public final class AlarmEvent {
    public EmergencyMessage message;
}

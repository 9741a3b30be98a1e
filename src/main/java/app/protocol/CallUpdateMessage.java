package app.protocol;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

/**
 * CALL_CONTROL (36) {CallID, Type, Data}: an update of a call; the update type is kept in Message2.type
 * (5 rotation/resolution, 6 connection state) and data holds its fields.
 */
public final class CallUpdateMessage extends Message2 {
    public UUID callId;
    public JsonNode data;

    public CallUpdateMessage(int i, byte b) {
        super(i, b);
    }
}

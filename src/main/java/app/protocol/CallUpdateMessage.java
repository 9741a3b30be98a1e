package app.protocol;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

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

    /** Outbound, the same shape: {CallID, Type, Data}. */
    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("CallID", BleUtils.uuidToString(this.callId));
        createObjectNode.put("Type", (short) this.type);
        createObjectNode.set("Data", this.data);
        return createObjectNode;
    }
}

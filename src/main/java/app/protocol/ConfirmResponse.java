package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/** COMMAND_RESPONSE (75) {ID, Value, Status}: sent by the client for a COMMAND_REQUEST, and relayed inbound. */
public final class ConfirmResponse extends Message2 {
    public UUID id;
    public String value;
    public int status;

    public ConfirmResponse(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("ID", BleUtils.uuidToString(this.id));
        createObjectNode.put("Value", this.value);
        createObjectNode.put("Status", this.status);
        return createObjectNode;
    }
}

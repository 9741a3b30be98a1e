package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

public final class CallSounds extends Message2 {
    public UUID sessionId;
    public UUID statusId;

    public CallSounds(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("StatusID", BleUtils.uuidToString(this.statusId));
        return createObjectNode;
    }
}

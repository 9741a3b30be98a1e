package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

public final class EmergencyMessage extends Message2 {
    public UUID emergencyId;
    public UUID profileId;
    public byte reason;
    public UUID clientId;
    public UUID sessionId;

    public EmergencyMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("EmergencyID", BleUtils.uuidToString(this.emergencyId));
        createObjectNode.put("ProfileID", BleUtils.uuidToString(this.profileId));
        createObjectNode.put("Reason", (short) this.reason);
        return createObjectNode;
    }
}

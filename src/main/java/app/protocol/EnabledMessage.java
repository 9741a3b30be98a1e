package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class EnabledMessage extends Message2 {
    public boolean enabled;
    /** The group whose scan-list state this SCAN_LIST_ENABLE (83) sets. */
    public java.util.UUID groupId;

    public EnabledMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Enabled", this.enabled);
        createObjectNode.put("GroupID", device.hardware.BleUtils.uuidToString(this.groupId));
        return createObjectNode;
    }
}

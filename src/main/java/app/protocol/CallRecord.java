package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/** PTT_SELECT_GROUP (40) {GroupID}: the server selects the default group; the client selects its group. */
public final class CallRecord extends Message2 {
    public UUID groupId;

    public CallRecord(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode node = mapper.createObjectNode();
        node.put("GroupID", BleUtils.uuidToString(this.groupId));
        return node;
    }
}

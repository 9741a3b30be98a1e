package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import app.fleet.call.ActiveCall;

import device.hardware.BleUtils;

public final class CallCreateMessage extends Message2 {
    public final int mode;
    public ActiveCall call;

    public CallCreateMessage(int i, byte b, int i2) {
        super(i, b);
        this.mode = i2;
    }

    public ObjectNode toJson() {
        int i = this.mode;
        if (i == 0) {
            ObjectNode createObjectNode = mapper.createObjectNode();
            createObjectNode.put("CallID", BleUtils.uuidToString(this.call.callId));
            createObjectNode.put("Response", (short) 0);
            return createObjectNode;
        } else if (i != 1) {
            if (i == 2) {
                ObjectNode createObjectNode2 = mapper.createObjectNode();
                createObjectNode2.put("Type", (short) 0);
                createObjectNode2.put("CallID", BleUtils.uuidToString(this.call.callId));
                createObjectNode2.put("DeviceID", BleUtils.uuidToString(this.call.peerId));
                return createObjectNode2;
            }
            ObjectNode createObjectNode3 = mapper.createObjectNode();
            createObjectNode3.put("Type", (short) 10);
            createObjectNode3.put("CallID", BleUtils.uuidToString(this.call.callId));
            createObjectNode3.put("DeviceID", BleUtils.uuidToString(this.call.ownerId));
            return createObjectNode3;
        } else {
            ObjectNode createObjectNode4 = mapper.createObjectNode();
            createObjectNode4.put("CallID", BleUtils.uuidToString(this.call.callId));
            createObjectNode4.put("Control", (short) 1);
            return createObjectNode4;
        }
    }
}

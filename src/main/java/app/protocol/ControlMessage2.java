package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/** CALL_CONTROL (36) {CallID, Control, Param} from the client. */
public final class ControlMessage2 extends Message2 {
    public UUID callId;
    public int controlId;
    public int param;

    public ControlMessage2(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("CallID", BleUtils.uuidToString(this.callId));
        createObjectNode.put("Control", this.controlId);
        createObjectNode.put("Param", this.param);
        return createObjectNode;
    }
}

package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/**
 * PTT_REQUEST (37) {CallID, Action} from the client; the server answers with PTT_RESPONSE (38)
 * {CallID, Action, State}, whose state is kept in payload (this byte hides Message2's byte[] payload).
 */
public final class CallRequestMessage extends Message2 {
    public UUID callId;
    public byte action;
    public byte payload;

    public CallRequestMessage(int i, byte b) {
        super(i, b);
    }

    public CallRequestMessage(UUID uuid, byte b) {
        super(37, (byte) 0);
        this.callId = uuid;
        this.action = b;
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("CallID", BleUtils.uuidToString(this.callId));
        createObjectNode.put("Action", (short) this.action);
        return createObjectNode;
    }
}

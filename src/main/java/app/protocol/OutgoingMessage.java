package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** RESOURCE_REQUEST (67, kind 1) and RESOURCE_CLOSE (71, kind 0) {Mode, FileID} from the client. */
public final class OutgoingMessage extends Message2 {
    public final int kind;
    public int mode;
    public String fileId;

    public OutgoingMessage(int i, byte b, int i2) {
        super(i, b);
        this.kind = i2;
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Mode", this.mode);
        createObjectNode.put("FileID", this.fileId);
        return createObjectNode;
    }
}

package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * RESOURCE_READ (69) {Mode, FileID, Size} from the client asks for the next chunk of a file. Inbound
 * DEVICE_CONTROL (18) arrives as this class too, with its body in payload.
 */
public final class ControlMessage extends Message2 {
    public int mode;
    public String fileId;
    public int size;

    public ControlMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Mode", this.mode);
        createObjectNode.put("FileID", this.fileId);
        createObjectNode.put("Size", this.size);
        return createObjectNode;
    }
}

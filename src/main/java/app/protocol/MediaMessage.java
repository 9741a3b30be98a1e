package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class MediaMessage extends Message2 {
    public byte media;

    public MediaMessage(int i, byte b) {
        super(i, b);
    }

    public MediaMessage(byte b) {
        super(77, (byte) 0);
        this.media = b;
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Media", (short) this.media);
        return createObjectNode;
    }
}

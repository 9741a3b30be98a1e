package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class VersionInfoMessage extends Message2 {
    public String checksum;
    public Boolean compatible;
    public byte result;
    public int versionCode;
    public String versionName;
    public long timestamp;

    public VersionInfoMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Result", (short) this.result);
        return createObjectNode;
    }
}

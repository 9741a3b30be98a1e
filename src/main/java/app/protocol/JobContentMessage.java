package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

public final class JobContentMessage extends Message2 {
    public byte contentType;
    public byte[] data;
    public byte dataFlags;
    public UUID jobId;

    public JobContentMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("JobID", BleUtils.uuidToString(this.jobId));
        createObjectNode.put("ContentType", (short) this.contentType);
        createObjectNode.put("DataFlags", (short) this.dataFlags);
        createObjectNode.put("Data", this.data);
        return createObjectNode;
    }
}

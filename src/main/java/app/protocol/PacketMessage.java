package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/**
 * A reply naming one object by id; mode picks the body: 0 {ID} (COMMAND_CONFIRM), 3 {JobID, State 3} (the
 * OTAP job is done), 5 {JobID: targetId} (STORAGE_JOB_CONTENT_REQUEST, STORAGE_JOB_CONTROL_REQUEST). PacketMessage(jobId) is
 * OTAP_JOB_CONTENT_REQUEST (58) {JobID}, which asks for the next chunk of a job.
 */
public final class PacketMessage extends Message2 {
    public final int mode;
    public UUID id;
    public UUID targetId;

    public PacketMessage(int i, byte b, int i2) {
        super(i, b);
        this.mode = i2;
    }

    public PacketMessage(UUID uuid) {
        super(58, (byte) 0);
        this.mode = -1;
        this.id = uuid;
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        if (this.mode == 0) {
            createObjectNode.put("ID", BleUtils.uuidToString(this.id));
        } else if (this.mode == 5) {
            createObjectNode.put("JobID", BleUtils.uuidToString(this.targetId));
        } else {
            createObjectNode.put("JobID", BleUtils.uuidToString(this.id));
            if (this.mode == 3) {
                createObjectNode.put("State", this.mode);
            }
        }
        return createObjectNode;
    }
}

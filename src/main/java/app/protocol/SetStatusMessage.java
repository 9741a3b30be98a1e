package app.protocol;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/**
 * Mode 0: OTAP_SETTINGS_RESPONSE (60) {ID, Settings} with the local settings as JSON text. Mode 1: {UserID,
 * Description}.
 */
public final class SetStatusMessage extends Message2 {
    public final int mode;
    public UUID id;
    public String json;
    public UUID userId;
    public String description;

    public SetStatusMessage(int i, byte b, int i2) {
        super(i, b);
        this.mode = i2;
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        if (this.mode == 1) {
            createObjectNode.put("UserID", BleUtils.uuidToString(this.userId));
            createObjectNode.put("Description", this.description);
        } else {
            createObjectNode.put("ID", BleUtils.uuidToString(this.id));
            createObjectNode.put("Settings", this.json);
        }
        return createObjectNode;
    }
}

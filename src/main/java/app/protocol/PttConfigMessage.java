package app.protocol;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.settings.SettingsJson;

import ble.DeviceReport;

import java.util.ArrayList;

/** DICTIONARY_DATA (62) {Mode, Devices}: the Bluetooth PTT devices, each as its settings JSON text. */
public final class PttConfigMessage extends Message2 {
    public ArrayList devices;
    public int mode;

    public PttConfigMessage(int i, byte b) {
        super(i, b);
    }

    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("Mode", this.mode);
        ArrayNode list = createObjectNode.putArray("Devices");
        if (this.devices != null) {
            for (Object device : this.devices) {
                list.add(((DeviceReport) device).toJson(SettingsJson.jsonFactory));
            }
        }
        return createObjectNode;
    }
}

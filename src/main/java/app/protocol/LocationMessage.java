package app.protocol;

import android.location.Location;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.util.UUID;

/** GPS_RESULT_TO_CLIENT (29) {ID, Name, Latitude, Longitude, Accuracy, Time}: another subscriber's position. */
public final class LocationMessage extends Message2 {
    public UUID id;
    public String name;
    public Location location;

    public LocationMessage(int i, byte b) {
        super(i, b);
    }

    /** GPS_RESULT_TO_SERVER (28): this device's position, in the fields the receiving side reads. */
    public ObjectNode toJson() {
        ObjectNode createObjectNode = mapper.createObjectNode();
        createObjectNode.put("ID", BleUtils.uuidToString(this.id));
        createObjectNode.put("Name", this.name);
        createObjectNode.put("Latitude", this.location.getLatitude());
        createObjectNode.put("Longitude", this.location.getLongitude());
        createObjectNode.put("Accuracy", (double) this.location.getAccuracy());
        createObjectNode.put("Time", this.location.getTime());
        return createObjectNode;
    }
}

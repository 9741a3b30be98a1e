package app.protocol;

import android.location.Location;

import java.util.UUID;

/** GPS_RESULT_TO_CLIENT (29) {ID, Name, Latitude, Longitude, Accuracy, Time}: another subscriber's position. */
public final class LocationMessage extends Message2 {
    public UUID id;
    public String name;
    public Location location;

    public LocationMessage(int i, byte b) {
        super(i, b);
    }
}

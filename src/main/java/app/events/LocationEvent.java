package app.events;

import android.location.Location;

import java.util.UUID;

/** A location reported for a subscriber. */
public final class LocationEvent {
    public final UUID subscriberId;
    public final String name;
    public final Location location;

    public LocationEvent(UUID subscriberId, String name, Location location) {
        this.subscriberId = subscriberId;
        this.name = name;
        this.location = location;
    }
}

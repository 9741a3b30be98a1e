package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Receives the fixes of one provider (0 = GPS, 1 = network) for its tracker. */
public final class LocationCallback implements LocationListener {
    public final LocationTracker tracker;
    public final int source;

    public LocationCallback(LocationTracker tracker, int source) {
        this.tracker = tracker;
        this.source = source;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.tracker.onLocationChanged(this.source, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

package app.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.events.LocationEvent;
import app.protocol.LocationConfigMessage;
import app.protocol.LocationMessage;
import app.protocol.TimingMessage;
import app.ui.AppLog;
import app.welsafen.ClientSession;
import app.welsafen.RouteGroup;

import java.util.Iterator;

/**
 * Follows the device position while the server has location requests for it and reports each
 * fix to the server. GPS fixes come in through primaryListener, network fixes through
 * secondaryListener; a network fix is used only while no GPS fix has been received.
 */
public final class LocationTracker {
    /** Report interval while the server has asked for reports without giving a period. */
    public static final long DEFAULT_INTERVAL_MS = 10000L;
    public static LocationManager locationManager;

    public Object locationLock;
    public Object sendLock;
    public Object stateLock;
    /** Updates are requested from the location manager. */
    public boolean tracking;
    /** Each new fix is sent to the server. */
    public boolean reporting;
    /** The server has asked for reports and not cancelled them. */
    public boolean started;
    /** Provider of the last fix used. */
    public String provider;
    public LocationCallback primaryListener;
    public LocationCallback secondaryListener;
    public ClientSession session;
    /** The last fix used, or null. */
    public Location lastLocation;

    /**
     * Drops the current updates and requests new ones. Updates run while the server has asked for
     * reports (started) or has location requests for this client; the interval is the shortest
     * request Period in seconds, DEFAULT_INTERVAL_MS without one. A cancelled run (started
     * cleared) stops the reports.
     */
    public void restart() {
        synchronized (this.stateLock) {
            LocationManager manager = locationManager;
            if (manager == null) {
                return;
            }
            manager.removeUpdates(this.primaryListener);
            manager.removeUpdates(this.secondaryListener);
            this.tracking = false;
            int period = shortestPeriod();
            this.reporting = this.started || period > 0;
            if (!this.reporting) {
                return;
            }
            long intervalMs = period > 0 ? period * 1000L : DEFAULT_INTERVAL_MS;
            try {
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 0.0f,
                            this.primaryListener, Looper.getMainLooper());
                    this.tracking = true;
                }
                if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, intervalMs, 0.0f,
                            this.secondaryListener, Looper.getMainLooper());
                    this.tracking = true;
                }
            } catch (SecurityException e) {
                AppLog.logError("LocationTracker", "no location permission: " + e.getMessage());
            }
        }
    }

    /** Stops the updates and reports (while offline); the server's request stays, restart resumes. */
    public void pause() {
        synchronized (this.stateLock) {
            LocationManager manager = locationManager;
            if (manager != null) {
                manager.removeUpdates(this.primaryListener);
                manager.removeUpdates(this.secondaryListener);
            }
            this.tracking = false;
            this.reporting = false;
        }
    }

    /** The server asks for location reports (GPS_SERVER_REQUEST): tracking starts, the last fix goes out at once. */
    public void onTiming(TimingMessage timing) {
        synchronized (this.stateLock) {
            this.started = true;
        }
        restart();
        Location location;
        synchronized (this.locationLock) {
            location = this.lastLocation;
        }
        if (location == null && locationManager != null) {
            try {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                AppLog.logError("LocationTracker", "no location permission: " + e.getMessage());
            }
        }
        if (location != null) {
            sendLocation(location);
        }
    }

    /** The server changed the location settings: tracking is set up again from the requests. */
    public void applyConfig(LocationConfigMessage config) {
        restart();
    }

    /** A fix from source 0 (GPS) or 1 (network); while reporting it goes to the hub as the own position, which sends it. */
    public void onLocationChanged(int source, Location location) {
        synchronized (this.locationLock) {
            Location previous = this.lastLocation;
            boolean gpsFixHeld = previous != null && LocationManager.GPS_PROVIDER.equals(previous.getProvider());
            if (source == 1 && gpsFixHeld) {
                return;
            }
            this.lastLocation = location;
            this.provider = location.getProvider();
        }
        ClientSession client = this.session;
        if (this.reporting && client != null && client.hostSystem != null) {
            client.hostSystem.onLocation(new LocationEvent(null, null, location));
        }
    }

    /** Sends this client's position to the server (GPS_RESULT_TO_SERVER). */
    public void sendLocation(Location location) {
        ClientSession client = this.session;
        if (client == null || !client.loggedIn) {
            return;
        }
        synchronized (this.sendLock) {
            LocationMessage message = new LocationMessage(28, (byte) 0);
            message.id = client.clientId;
            message.name = ClientSession.deviceName;
            message.location = location;
            client.sendEvent(message);
        }
    }

    /** Shortest Period (seconds) of the server's location requests for this client, 0 when there are none. */
    public int shortestPeriod() {
        ClientSession client = this.session;
        if (client == null || client.dataStore == null || client.dataStore.requests == null) {
            return 0;
        }
        int shortest = 0;
        Iterator iterator = client.dataStore.requests.values().iterator();
        while (iterator.hasNext()) {
            RouteGroup request = (RouteGroup) iterator.next();
            if (request.count > 0 && concerns(request, client) && (shortest == 0 || request.count < shortest)) {
                shortest = request.count;
            }
        }
        return shortest;
    }

    /** A request is for this client when its targets name this device, its user or one of its groups. */
    private static boolean concerns(RouteGroup request, ClientSession client) {
        if (request.items == null) {
            return false;
        }
        for (Object target : request.items) {
            if (target != null && (target.equals(client.clientId) || target.equals(client.sessionId)
                    || client.dataStore.groups.containsKey(target))) {
                return true;
            }
        }
        return false;
    }
}

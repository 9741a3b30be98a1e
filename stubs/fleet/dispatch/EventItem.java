// Stand-in for the state of osmdroid's my-location overlay (MyLocationNewOverlay: last fix, its point,
// the map view and the actions waiting for the first fix), which EventTask case 0 updates; only what it uses.
package fleet.dispatch;

import android.location.Location;

import app.geo.LocationPoint;

import org.osmdroid.views.MapView;

import java.util.LinkedList;

public class EventItem {
    public Location lastLocation;
    public final LocationPoint position = new LocationPoint();
    public MapView mapView;
    public final LinkedList<Runnable> pendingActions = new LinkedList<Runnable>();
}

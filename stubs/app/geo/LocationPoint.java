// Stand-in for osmdroid's GeoPoint as the my-location overlay keeps it (fleet.dispatch.EventItem.position):
// a latitude/longitude pair in degrees.
package app.geo;

public class LocationPoint {
    public double latitude;
    public double longitude;
}

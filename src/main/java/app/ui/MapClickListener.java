/*
 * Handles the map screen's buttons by kind. Kind 0 removes the track polyline from the map,
 * redraws it and clears the shared BridaVelSystem.trackPoints. Any other kind centers on the last
 * known location, or sets centerOnNextFix when none exists yet.
 */
package app.ui;

import android.location.Location;
import android.view.View;

import com.bridavel.BridaVelSystem;
import com.bridavel.OSMActivity;

import org.osmdroid.views.MapView;

import org.osmdroid.views.overlay.Polyline;

public final class MapClickListener implements View.OnClickListener {

	final public OSMActivity activity;

    public MapClickListener(OSMActivity activity, int kind) {
        this.kind = kind;
		this.activity = activity;
	}

    public final int kind;

    @Override
	public final void onClick(final View view) {
        switch (this.kind) {
            case 0:
                OSMActivity activity = this.activity;

                MapView mapView = activity.mapView;
                // Without a map view nothing is cleared, not even trackPoints; with one,
                // trackPoints is cleared even when no overlay is present.
                if (mapView != null) {
                    Polyline mapOverlay = activity.trackOverlay;
                    if (mapOverlay != null) {
                        mapView.getOverlays().remove(mapOverlay);
                        activity.mapView.invalidate();
                    }
                    BridaVelSystem.trackPoints.clear();
                }
                break;

            default:
                Location location = this.activity.locationSource.lastLocation;
                if (location != null) {
                    this.activity.centerOn(location);
                } else {
                    this.activity.centerOnNextFix = true;
                }
                break;
        }
	}
}

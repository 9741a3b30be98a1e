package com.bridavel;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.events.LocationEvent;
import app.ui.MapClickListener;
import device.hardware.DeviceHelper;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The map tab (osmdroid): a marker for the last reported location of every subscriber
 * (BridaVelSystem.locationCache), the selected one shown with its info, and the own GPS track
 * (BridaVelSystem.trackPoints). The buttons clear the track (MapClickListener 0) and centre the map
 * on the own position (MapClickListener 1), or on the next fix when there is none yet.
 */
public class OSMActivity extends Activity
{
	public MapView mapView;
	public Polyline trackOverlay;
	public LocationSource locationSource;
	public boolean centerOnNextFix;
	public UUID selectedSubscriber;
	public final ArrayList<Marker> markers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Configuration.getInstance().setUserAgentValue(getPackageName());
		FrameLayout root = new FrameLayout(this);
		mapView = new MapView(this);
		mapView.setTileSource(TileSourceFactory.MAPNIK);
		mapView.setMultiTouchControls(true);
		mapView.getController().setZoom(15.0);
		root.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout buttons = new LinearLayout(this);
		Button clearButton = new Button(this);
		clearButton.setText(R.string.clear_track);
		clearButton.setOnClickListener(new MapClickListener(this, 0));
		buttons.addView(clearButton);
		Button centerButton = new Button(this);
		centerButton.setText(R.string.center_map);
		centerButton.setOnClickListener(new MapClickListener(this, 1));
		buttons.addView(centerButton);
		root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		trackOverlay = new Polyline(mapView);
		for (Object point : BridaVelSystem.trackPoints)
		{
			trackOverlay.addPoint((GeoPoint) point);
		}
		mapView.getOverlays().add(trackOverlay);
		locationSource = new LocationSource();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try
		{
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 5f, locationSource);
		}
		catch (SecurityException | IllegalArgumentException e)
		{
			DeviceHelper.logException(e);
		}
		showSubscribers();
	}

	@Override
	protected void onPause()
	{
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationSource);
		mapView.onPause();
		super.onPause();
	}

	/** Marks the subscriber (null: none): its marker shows its info window. */
	public void selectSubscriber(UUID subscriberId)
	{
		selectedSubscriber = subscriberId;
		showSubscribers();
	}

	/** A new subscriber position: the markers are redrawn; the first position centres the map. */
	public void showLocation(Location location)
	{
		showSubscribers();
		if (location != null && (centerOnNextFix || mapView.getMapCenter().getLatitude() == 0 && mapView.getMapCenter().getLongitude() == 0))
		{
			centerOnNextFix = false;
			centerOn(location);
		}
	}

	public void centerOn(Location location)
	{
		mapView.getController().animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
	}

	/** One marker per cached subscriber position. */
	public void showSubscribers()
	{
		mapView.getOverlays().removeAll(markers);
		markers.clear();
		for (Object value : BridaVelSystem.locationCache.values())
		{
			LocationEvent event = (LocationEvent) value;
			if (event.location == null)
			{
				continue;
			}
			Marker marker = new Marker(mapView);
			marker.setPosition(new GeoPoint(event.location.getLatitude(), event.location.getLongitude()));
			marker.setTitle(event.name);
			markers.add(marker);
			mapView.getOverlays().add(marker);
			if (event.subscriberId != null && event.subscriberId.equals(selectedSubscriber))
			{
				marker.showInfoWindow();
			}
		}
		mapView.invalidate();
	}

	/** The own GPS position: kept as the last fix and added to the track. */
	public final class LocationSource implements LocationListener
	{
		public Location lastLocation;

		@Override
		public void onLocationChanged(Location location)
		{
			lastLocation = location;
			GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
			BridaVelSystem.trackPoints.add(point);
			if (mapView.getOverlays().indexOf(trackOverlay) < 0)
			{
				// The track was cleared (MapClickListener 0): a new one starts here.
				trackOverlay = new Polyline(mapView);
				mapView.getOverlays().add(trackOverlay);
			}
			trackOverlay.addPoint(point);
			if (centerOnNextFix)
			{
				centerOnNextFix = false;
				centerOn(location);
			}
			mapView.invalidate();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	}
}

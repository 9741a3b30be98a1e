package com.bridavel;

/**
 * The map tab of the "google" map provider (AppSettings.getMapProvider). Without the Google Maps
 * library it shows the same position view as OSMActivity: selectSubscriber, showLocation, centerOn.
 */
public class MapsActivity extends OSMActivity
{
	/** The Google map (a FleetDatabase over the map delegate) when Play services provide one; null without them. */
	public app.ui.FleetDatabase remote;
}

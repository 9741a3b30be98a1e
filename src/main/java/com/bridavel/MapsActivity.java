package com.bridavel;

/**
 * The map tab of the "google" map provider (AppSettings.getMapProvider). Without the Google Maps
 * library it shows the same position view as OSMActivity: selectSubscriber, showLocation, centerOn.
 */
public class MapsActivity extends OSMActivity
{
}

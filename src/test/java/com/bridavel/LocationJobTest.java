package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DispatchServer;

/** Location reporting and the map tab: the server's requests start the reports, others' positions show as markers. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    private DispatchServer server;
    private PeerDevice bob;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        if (bob != null) {
            bob.close();
        }
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in from the launcher (the data file has a 5-s location request naming her). */
    private MainActivity loginAlice() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        return main;
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A fix on the device's (the application's) location manager. */
    private static void simulate(Location fix) {
        shadowOf(locationManager(RuntimeEnvironment.getApplication())).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long gpsInterval() {
        return shadowOf(locationManager(RuntimeEnvironment.getApplication())).getLocationRequests("gps").get(0).getIntervalMillis();
    }

    @Test
    public void ownFixReachesTheOtherUserAndTheirPositionShowsOnTheMap() throws Exception {
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        MainActivity main = loginAlice();
        AppHost.waitFor(() -> !shadowOf(locationManager(RuntimeEnvironment.getApplication())).getLocationRequests("gps").isEmpty()
                && gpsInterval() == 5000L);
        assertEquals(5000L, gpsInterval());

        simulate(fix("gps", 52.52, 13.405));
        ObjectNode report = bob.await(29, 10000);
        assertEquals(52.52, report.path("Latitude").asDouble(), 1e-9);
        assertEquals(13.405, report.path("Longitude").asDouble(), 1e-9);
        assertEquals("Alice Walker", report.path("Name").asText());

        ObjectNode position = bob.body();
        position.put("Latitude", 48.137);
        position.put("Longitude", 11.575);
        position.put("Accuracy", 5.0);
        position.put("Time", System.currentTimeMillis());
        bob.send(28, position);
        AppHost.waitFor(() -> !BridaVelSystem.locationCache.isEmpty());

        main.getTabHost().setCurrentTabByTag("map");
        OSMActivity map = (OSMActivity) main.getCurrentActivity();
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        assertEquals("Bob Rivers", marker.getTitle());
        assertEquals(48.137, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(11.575, marker.getPosition().getLongitude(), 1e-9);
    }
}

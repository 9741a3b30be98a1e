package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.view.ViewGroup;

import app.location.LocationTracker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.protocol.Packet;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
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
        return login("alice");
    }

    private MainActivity login(String user) throws Exception {
        MainActivity main = AppHost.openMain(server, user, user + "-pass");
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
        List<LocationRequest> requests = shadowOf(locationManager(RuntimeEnvironment.getApplication())).getLocationRequests("gps");
        return requests.isEmpty() ? 0 : requests.get(0).getIntervalMillis();
    }

    /** A message from the server, fed to the session as its reader would. */
    private static void fromServer(int command) throws Exception {
        Packet packet = new Packet();
        packet.version = 10000;
        packet.headerSize = 8;
        packet.command = command;
        BridaVelSystem.session.dispatchMessage(packet.parse());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownFixReachesTheOtherUserAndTheirPositionShowsOnTheMap() throws Exception {
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        MainActivity main = loginAlice();
        AppHost.waitFor(() -> gpsInterval() == 5000L);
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

    @Test
    public void onlyRequestsForThisDeviceOrTheServersAskStartReports() throws Exception {
        login("bob");
        AppHost.waitFor(() -> BridaVelSystem.dataStore.requests.loaded);
        assertEquals("alice's request starts nothing on bob's device", 0, gpsInterval());

        fromServer(26);
        assertEquals(10000L, gpsInterval());
        fromServer(33);
        assertEquals(0, gpsInterval());

        ArrayNode requests = new ObjectMapper().createArrayNode();
        requests.addObject().put("id", UUID.randomUUID().toString()).put("period", 3)
                .putArray("userIds").add("7fdd4712-2e50-4c67-a52f-aa98d353a6ef");
        server.setLocationRequests(requests);
        AppHost.waitFor(() -> gpsInterval() == 3000L);
        assertEquals(3000L, gpsInterval());
    }

    @Test
    public void aNetworkFixWaitsForNoGpsFixAndOfflineFixesWaitForTheLogin() throws Exception {
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        loginAlice();
        AppHost.waitFor(() -> gpsInterval() == 5000L);
        LocationTracker tracker = BridaVelSystem.session.locationTracker;
        simulate(fix("gps", 52.52, 13.405));
        bob.await(29, 10000);
        simulate(fix("network", 1, 2));
        assertEquals("gps", tracker.lastLocation.getProvider());

        int port = server.getPort();
        bob.close();
        server.stop();
        AppHost.waitFor(() -> gpsInterval() == 0);
        assertEquals("Disconnected pauses", 0, gpsInterval());

        fromServer(26);
        simulate(fix("gps", 40.4168, -3.7038));
        for (Object packet : BridaVelSystem.session.commandSender.outgoing) {
            assertNotEquals("sent before login", 28, ((Packet) packet).command);
        }

        server = new DispatchServer(new File("stubs/server/server-data.json"), new File("stubs/server/server.p12"));
        server.start(port);
        bob = PeerDevice.login(port, "bob", "bob-pass");
        ObjectNode kept = bob.await(29, 20000);
        assertEquals(40.4168, kept.path("Latitude").asDouble(), 1e-9);
        AppHost.waitFor(() -> gpsInterval() == 5000L);
        assertEquals("tracking resumes", 5000L, gpsInterval());
    }

    @Test
    public void myPositionCentresOnTheNextFixAndClearTrackEmptiesTheTrack() throws Exception {
        MainActivity main = loginAlice();
        main.getTabHost().setCurrentTabByTag("map");
        OSMActivity map = (OSMActivity) main.getCurrentActivity();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) map.mapView.getParent()).getChildAt(1);

        buttons.getChildAt(1).performClick();
        shadowOf(locationManager(map)).simulateLocation(fix("gps", 52.52, 13.405));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(52.52, map.mapView.getMapCenter().getLatitude(), 1e-4);
        assertEquals(13.405, map.mapView.getMapCenter().getLongitude(), 1e-4);
        assertEquals(1, map.trackOverlay.getActualPoints().size());

        buttons.getChildAt(0).performClick();
        assertTrue(BridaVelSystem.trackPoints.isEmpty());
        assertFalse(map.mapView.getOverlays().contains(map.trackOverlay));
    }
}

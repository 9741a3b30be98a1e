package com.bridavel;

import static com.bridavel.GuardTourJobTest.fix;
import static com.bridavel.GuardTourJobTest.openPanel;
import static com.bridavel.GuardTourJobTest.point;
import static com.bridavel.GuardTourJobTest.qrFrame;
import static com.bridavel.GuardTourJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.welsafen.WelsaFen;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DispatchServer;

import t.k_2;

/** The rules guard-tour points, Start, Cancel, the scanner and the reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class GuardTourRulesTest {
    static final String ALICE = "596f8aeb-3636-4026-b283-418415644a14";
    private DispatchServer server;
    private PeerDevice bob;
    private final ArrayNode tours = new ObjectMapper().createArrayNode();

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

    /** Adds one of alice's tours to the list for setTours; its points are added with point(). */
    private ArrayNode tour(String name, int type, int state) {
        ObjectNode tour = tours.addObject().put("id", UUID.randomUUID().toString()).put("name", name).put("type", type)
                .put("state", state).put("contactId", ALICE).put("repeatAnnouncement", 15);
        return tour.putArray("points");
    }

    /** A GPS point with a 50 m radius; returns its id. */
    private static String gpsPoint(ArrayNode points, int sort, double latitude, double longitude) {
        String id = UUID.randomUUID().toString();
        points.addObject().put("id", id).put("name", "P" + sort).put("type", 0).put("sort", sort)
                .put("latitude", latitude).put("longitude", longitude).put("radius", 50);
        return id;
    }

    private static WelsaFen tour(int index) {
        return row(index).tour;
    }

    @Test
    public void onlyOwnFixesWithinTheRadiusOfTheNextPointOrOfAnyPointOfAnAnyOrderTourAttend() throws Exception {
        ArrayNode ordered = tour("Ordered", 1, 1);
        String first = gpsPoint(ordered, 1, 10, 10);
        String second = gpsPoint(ordered, 2, 10.01, 10);
        ArrayNode anyOrder = tour("Any order", 2, 1);
        String left = gpsPoint(anyOrder, 0, 20, 20);
        String right = gpsPoint(anyOrder, 0, 20.01, 20);
        server.setTours(tours);
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        openPanel(server);
        WelsaFen one = tour(0).name.equals("Ordered") ? tour(0) : tour(1);
        WelsaFen two = one == tour(0) ? tour(1) : tour(0);

        fix(10.002, 10.002);
        assertEquals("outside the radius", 0, point(one, first).state);

        ObjectNode position = bob.body().put("Latitude", 10.0).put("Longitude", 10.0).put("Accuracy", 5.0)
                .put("Time", System.currentTimeMillis());
        bob.send(28, position);
        AppHost.waitFor(() -> !BridaVelSystem.locationCache.isEmpty());
        assertEquals("another's position", 0, point(one, first).state);

        fix(10.01, 10);
        assertEquals("not the next point", 0, point(one, second).state);
        fix(10, 10);
        fix(10.01, 10);
        assertEquals(1, point(one, first).state);
        assertEquals(1, point(one, second).state);

        fix(20.01, 20);
        fix(20, 20);
        assertEquals(1, point(two, right).state);
        assertEquals(1, point(two, left).state);
    }

    @Test
    public void startAndCancelAskTheServerOnlyWhenTheyMayAndTheScannerTakesOnlyTourIds() throws Exception {
        ArrayNode running = tour("Running", 2, 1);
        String gate = gpsPoint(running, 0, 30, 30);
        String tag = UUID.randomUUID().toString();
        running.addObject().put("id", tag).put("name", "Tag").put("type", 1).put("sort", 1);
        tour("Stopped", 2, 3);
        server.setTours(tours);
        openPanel(server);
        assertEquals("Running", tour(0).name);

        row(0).getChildAt(2).performClick();
        row(1).getChildAt(2).performClick();
        row(0).getChildAt(3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        WelsaFenLayout layout = MainActivity.welsaFenLayout;
        row(0).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        k_2 camera = layout.scanner.mDecoderWrapper;
        AppHost.waitFor(() -> camera.b.state == 2);
        shadowOf(camera.a).invokePreviewCallback(qrFrame("Tag", camera.c));
        AppHost.waitFor(() -> layout.scannerView.getVisibility() == View.GONE);
        assertEquals(View.GONE, layout.scannerView.getVisibility());
        assertEquals("a code that is no id", 0, point(tour(0), tag).state);

        row(0).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.scanner.isPreviewActive());
        ViewGroup overlay = (ViewGroup) layout.scannerView;
        overlay.getChildAt(overlay.getChildCount() - 1).performClick();
        assertFalse("closed", layout.scanner.isPreviewActive());
        assertEquals(View.GONE, layout.scannerView.getVisibility());

        // the reminder repeats after RepeatAnnouncement minutes, until a point is attended
        tour(0).lastReminder = new Date(System.currentTimeMillis() - 16 * 60000L);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Running", AppHost.lastToast());
        fix(30, 30);
        AppHost.waitFor(() -> { // the minute idled away may have the client log in again first
            try {
                return !server.received("alice", DispatchServer.WELSAFEN_POINT_UPDATE).isEmpty();
            } catch (IllegalStateException notLoggedIn) {
                return false;
            }
        });
        assertEquals(gate, server.received("alice", DispatchServer.WELSAFEN_POINT_UPDATE).get(0).path("ID").asText());
        assertEquals("only Gate, sent after the clicks: Start in states 1 and 3 and No sent nothing", 0,
                server.received("alice", DispatchServer.WELSAFEN_UPDATE).size());
        tour(0).lastReminder = new Date(System.currentTimeMillis() - 16 * 60000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}

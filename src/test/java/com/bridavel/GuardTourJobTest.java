package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;

import app.welsafen.WelsaFen;
import app.welsafen.WelsaFenPoint;

import com.bridavel.views.WelsaFenControl;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.DispatchServer;

import t.k_2;

/** Guard tours: the panel lists alice's tour, Start and Cancel go through the server, fixes and tags attend points. */
@RunWith(RobolectricTestRunner.class)
public class GuardTourJobTest {
    static final String GATE = "a1b2c3d4-0001-4a5b-8c6d-7e8f9a0b1c2d", DOOR = "a1b2c3d4-0002-4a5b-8c6d-7e8f9a0b1c2d";
    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in from the launcher and opens the tour panel once her tours and location request are there. */
    static MainActivity openPanel(DispatchServer server) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.devices.loaded
                && !shadowOf(locationManager()).getLocationRequests("gps").isEmpty());
        main.findViewById(R.id.welsafen_open).performClick();
        return main;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** An own GPS fix, as the device's location manager gives it (the request's interval after the last one). */
    static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WelsaFenControl row(int index) {
        return (WelsaFenControl) MainActivity.welsaFenLayout.tourList.getChildAt(index);
    }

    static WelsaFenPoint point(WelsaFen tour, String id) {
        return (WelsaFenPoint) tour.points.get(UUID.fromString(id));
    }

    /** A camera preview frame (NV21) showing the text as a QR code in its middle. */
    static byte[] qrFrame(String text, Point size) throws Exception {
        int side = Math.min(size.x, size.y) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(y + (size.y - side) / 2) * size.x + x + (size.x - side) / 2] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private boolean confirmed(String pointId) {
        for (ObjectNode update : server.received("alice", DispatchServer.WELSAFEN_POINT_UPDATE)) {
            if (update.path("ID").asText().equals(pointId) && update.path("State").asInt() == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aStartedTourRemindsAFixAndAScannedTagAttendItsPointsAndCancelStopsIt() throws Exception {
        MainActivity main = openPanel(server);
        shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        assertEquals("Night round (not started)", row(0).label.getText().toString());
        WelsaFen tour = row(0).tour;

        row(0).getChildAt(2).performClick();
        AppHost.waitFor(() -> row(0).label.getText().toString().equals("Night round (running)"));
        assertEquals(1, tour.state);
        assertEquals("Night round", AppHost.lastToast());
        assertEquals("Night round", shadowOf(main.tts).getLastSpokenText());

        fix(52.5165, 13.3779);
        assertEquals(1, point(tour, GATE).state);
        AppHost.waitFor(() -> confirmed(GATE));
        assertTrue("Gate confirmed", confirmed(GATE));

        row(0).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WelsaFenLayout layout = MainActivity.welsaFenLayout;
        assertTrue(layout.scanner.isPreviewActive());
        k_2 camera = layout.scanner.mDecoderWrapper;
        AppHost.waitFor(() -> camera.b.state == 2);
        shadowOf(camera.a).invokePreviewCallback(qrFrame(DOOR, camera.c));
        Intent[] started = new Intent[1];
        AppHost.waitFor(() -> (started[0] = shadowOf((Activity) main).getNextStartedActivity()) != null);
        assertEquals(TagActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(View.GONE, layout.scannerView.getVisibility());
        assertFalse("single scan stops the preview", layout.scanner.isPreviewActive());
        assertEquals(1, point(tour, DOOR).state);
        assertEquals("both kept as guard commands", 2, DatabaseUtils.queryNumEntries(
                ((SQLiteOpenHelper) BridaVelSystem.database.helper).getReadableDatabase(), "guardcmd"));
        AppHost.waitFor(() -> confirmed(DOOR));
        assertTrue("Door confirmed", confirmed(DOOR));
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, started[0]).setup().get();
        String listed = tags.pointsText.getText().toString();
        assertTrue(listed, listed.contains("Night round: Door\n") && listed.contains("Night round: Gate\n"));

        row(0).getChildAt(3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> row(0).label.getText().toString().equals("Night round (stopped)"));
        assertEquals(3, tour.state);
    }
}

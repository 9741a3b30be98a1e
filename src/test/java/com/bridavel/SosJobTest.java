package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bridavel.views.SOSButton;
import com.bridavel.views.SOSNotification;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import server.DispatchServer;

/** SOS: the screen button and man-down raise an alarm that the dispatcher clears; other users' alarms show the banner. */
@RunWith(RobolectricTestRunner.class)
public class SosJobTest {
    private static final int START_EMERGENCY = 79, EMERGENCY = 80;
    private static final String SOS_PROFILE = "4f0b6d2e-8c1a-4e57-b3d9-7a2e5c91f036";
    private DispatchServer server;
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        // The device's accelerometer, there before the service starts.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice (whose profile has the SOS button and man-down) in from the launcher and opens the main screen. */
    private MainActivity loginAlice() throws Exception {
        return AppHost.openMain(server, "alice", "alice-pass");
    }

    /** The events row of an alarm: {edi, stopdt, content, deviceid}, or null while there is none. */
    private static String[] row(UUID alarm) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("fleet.db", 0, null);
        try (Cursor c = db.rawQuery("select edi, stopdt, content, deviceid from events where euuid=?",
                new String[] {alarm.toString()})) {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void longPressRaisesAnAlarmUntilTheDispatcherClearsIt() throws Exception {
        MainActivity main = loginAlice();
        SOSButton sos = main.findViewById(R.id.screen_sos);
        assertEquals(View.VISIBLE, sos.getVisibility());

        try (PeerDevice bob = PeerDevice.login(server.getPort(), "bob", "bob-pass")) {
            bob.await(PeerDevice.DATAEX, 5000); // his lists: the server counts him in
            assertTrue(sos.performLongClick());
            AppHost.waitFor(() -> BridaVelSystem.ownAlarmId != null);
            ObjectNode start = server.received("alice", START_EMERGENCY).get(0);
            assertEquals(SOS_PROFILE, start.path("ProfileID").asText());
            assertEquals(0, start.path("Reason").asInt());
            ObjectNode heard = bob.await(EMERGENCY, 5000); // the other users get it too
            assertEquals(start.path("EmergencyID").asText(), heard.path("EmergencyID").asText());
            assertEquals(BridaVelSystem.deviceUuid.toString(), heard.path("ClientID").asText());
        }
        UUID alarm = BridaVelSystem.ownAlarmId;
        assertEquals(alarm.toString(), server.received("alice", START_EMERGENCY).get(0).path("EmergencyID").asText());
        assertTrue(sos.flashing);
        AppHost.waitFor(() -> row(alarm) != null);
        assertEquals("2", row(alarm)[0]);
        assertNull(row(alarm)[1]);
        assertEquals(View.GONE, main.findViewById(R.id.main_sos_notification).getVisibility());

        server.clearAlarm(alarm, "Help is on the way");
        AppHost.waitFor(() -> !sos.flashing);
        assertFalse(sos.flashing);
        assertNull(BridaVelSystem.ownAlarmId);
        assertNotNull(row(alarm)[1]);
        assertEquals("Help is on the way", row(alarm)[2]);
    }

    @Test
    public void anotherUsersAlarmShowsTheBannerUntilClosed() throws Exception {
        MainActivity main = loginAlice();
        SOSNotification banner = main.findViewById(R.id.main_sos_notification);

        UUID alarm = server.raiseAlarm("dispatch", null);
        AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE && row(alarm) != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("1", row(alarm)[0]);
        assertEquals("0e21e5e8-7740-4836-9b3d-8cbae1a0be40", row(alarm)[3]);
        assertNull(BridaVelSystem.ownAlarmId);
        assertFalse(((SOSButton) main.findViewById(R.id.screen_sos)).flashing);

        ViewGroup buttons = (ViewGroup) banner.getChildAt(1);
        buttons.getChildAt(0).performClick(); // Mute
        assertEquals(View.VISIBLE, banner.getVisibility());
        buttons.getChildAt(1).performClick(); // Close
        assertEquals(View.GONE, banner.getVisibility());

        server.clearAlarm(alarm, "False alarm");
        AppHost.waitFor(() -> row(alarm)[1] != null);
        assertEquals(main.getString(R.string.dispatch_event) + " " + main.getString(R.string.dispatch_message)
                + " False alarm", AppHost.lastToast());
        assertEquals("False alarm", row(alarm)[2]);
    }

    @Test
    public void anAlarmWithThisDevicesIdInAnotherSessionIsNotItsOwn() throws Exception {
        MainActivity main = loginAlice();

        UUID alarm = server.raiseAlarm("dispatch", BridaVelSystem.deviceUuid);
        AppHost.waitFor(() -> row(alarm) != null);
        assertNotNull(row(alarm));
        assertNull(BridaVelSystem.ownAlarmId);
        assertFalse(BridaVelSystem.sosActive);
        assertFalse(((SOSButton) main.findViewById(R.id.screen_sos)).flashing);
    }

    @Test
    public void aProfileWithoutSosHidesTheButtonAndDisarmsManDown() throws Exception {
        MainActivity main = loginAlice();
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_sos).getVisibility());

        server.changeProfile(SOS_PROFILE, "SOS", "{\"ScreenSOS\":false,\"ManDown\":false,"
                + "\"EmergencyVoiceCall\":false,\"EmergencyGroupId\":null}");
        AppHost.waitFor(() -> main.findViewById(R.id.screen_sos).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.screen_sos).getVisibility());
        lie(true);
        elapse(6);
        lie(true);
        Thread.sleep(500);
        assertTrue(server.received("alice", START_EMERGENCY).isEmpty());
    }

    /** The wearer's position for the accelerometer: lying flat or upright. */
    private void lie(boolean flat) {
        float[] values = flat ? new float[] {0f, 0f, 9.81f} : new float[] {0f, 9.81f, 0f};
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
    }

    private static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void lyingPastTheTimeoutSendsAManDownAlarm() throws Exception {
        loginAlice();

        lie(true);
        elapse(3);
        lie(false); // up again: the time starts anew
        lie(true);
        elapse(3);
        lie(true);
        Thread.sleep(500);
        assertTrue(server.received("alice", START_EMERGENCY).isEmpty());

        elapse(3);
        lie(true);
        AppHost.waitFor(() -> !server.received("alice", START_EMERGENCY).isEmpty());
        ObjectNode start = server.received("alice", START_EMERGENCY).get(0);
        assertEquals(1, start.path("Reason").asInt());
        assertEquals(SOS_PROFILE, start.path("ProfileID").asText());
    }

    @Test
    public void manDownOfflineSaysReconnectingAndSendsNothing() throws Exception {
        loginAlice();
        server.stop();
        AppHost.waitFor(() -> !BridaVelSystem.isConnected());

        lie(true);
        elapse(6);
        lie(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reconnecting), AppHost.lastToast());
        assertFalse(BridaVelSystem.sosActive);
    }
}

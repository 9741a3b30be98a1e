package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.events.CallEvent2;
import app.fleet.call.ConferenceCall;
import app.settings.AppSettings;
import app.statusview.OverlayHud;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import server.DispatchServer;

/** Rules of the status displays, LEDs and speech: the T60 overlay, TTS, the low-battery warning, talk LEDs. */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {
    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        AppSettings.disableTts = "false";
        AppSettings.lowBatteryAnnouncement = "";
        AppSettings.batteryLevel = -1;
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in from the launcher and opens the main screen it starts. */
    private MainActivity loginAlice() throws Exception {
        return AppHost.openMain(server, "alice", "alice-pass");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call event of the session: this device (or another) talks (type 1) or stops talking (type 2). */
    private static void callEvent(UUID device, int type) {
        ConferenceCall call = new ConferenceCall(UUID.randomUUID(), UUID.randomUUID(), (byte) 4, device, "Bob Rivers",
                UUID.randomUUID(), "Group");
        BridaVelSystem.notificationDispatcher.dispatchEvent(BridaVelSystem.instance,
                new CallEvent2(device, "Bob Rivers", device, call, (byte) type));
        idle();
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void t60OverlayShowsTitleAlarmAndConnection() throws Exception {
        ShadowBuild.setModel("T60");
        loginAlice();
        assertEquals("Robolectric T60", OverlayHud.primaryLabel.getText().toString());
        assertEquals("VPN connected", OverlayHud.secondaryLabel.getText().toString());
        assertEquals("", OverlayHud.tertiaryLabel.getText().toString());

        MainActivity.screenSosView.performLongClick();
        AppHost.waitFor(() -> "SOS".equals(OverlayHud.tertiaryLabel.getText().toString()));
        assertEquals("SOS", OverlayHud.tertiaryLabel.getText().toString());
        server.clearAlarms();
        AppHost.waitFor(() -> "".equals(OverlayHud.tertiaryLabel.getText().toString()));
        assertEquals("", OverlayHud.tertiaryLabel.getText().toString());

        server.stop();
        AppHost.waitFor(() -> "Offline".equals(OverlayHud.secondaryLabel.getText().toString()));
        assertEquals("Offline", OverlayHud.secondaryLabel.getText().toString());
    }

    @Test
    public void otherModelsGetNoOverlay() throws Exception {
        loginAlice();
        assertNull(OverlayHud.primaryLabel);
    }

    @Test
    public void speechWaitsForTheEngineAndHonoursDisableTts() throws Exception {
        MainActivity main = loginAlice();
        ShadowTextToSpeech tts = shadowOf(main.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(main.ttsReady);
        assertNull(tts.getLastSpokenText());

        main.speak("Scanning");
        assertEquals("Scanning", tts.getLastSpokenText());

        AppSettings.disableTts = "true";
        main.speak("Tour one");
        assertEquals("Scanning", tts.getLastSpokenText());
    }

    @Test
    public void textAskedForBeforeTheEngineIsReadyIsSpokenOnce() throws Exception {
        MainActivity main = loginAlice();
        main.speak("Tour one");
        ShadowTextToSpeech tts = shadowOf(main.tts);
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Tour one", tts.getLastSpokenText());
        assertEquals("", main.pendingSpeech);
    }

    private static Intent battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        return intent;
    }

    @Test
    public void lowBatteryWarnsAndAnnouncesUnlessCharging() throws Exception {
        MainActivity main = loginAlice();
        shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppSettings.lowBatteryAnnouncement = "Charge the radio";

        RuntimeEnvironment.getApplication().sendBroadcast(battery(10, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertNull(AppHost.lastToast());
        assertNull(shadowOf(main.tts).getLastSpokenText());

        RuntimeEnvironment.getApplication().sendBroadcast(battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals(main.getString(R.string.battery_low), AppHost.lastToast());
        assertEquals("Charge the radio", shadowOf(main.tts).getLastSpokenText());

        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertNull(AppHost.lastToast());
    }

    @Test
    public void talkLightsTheLedAndTheEndClearsIt() throws Exception {
        loginAlice();
        callEvent(BridaVelSystem.deviceUuid, 1);
        assertEquals(android.graphics.Color.RED, notification(1101).ledARGB);
        assertTrue(broadcasts().contains("com.dfl.redled.on"));
        assertTrue(broadcasts().contains("unipro.led.set"));

        callEvent(BridaVelSystem.deviceUuid, 2);
        assertNull(notification(1101));
        assertTrue(broadcasts().contains("com.dfl.redled.off"));
    }

    @Test
    public void e600CallEventPostsOnItsLedChannel() throws Exception {
        ShadowBuild.setModel("e600");
        loginAlice();
        callEvent(UUID.randomUUID(), 1);
        Notification led = notification(199);
        assertNotNull(led);
        assertEquals("channel_rx", led.getChannelId());
        assertEquals(0xff00ff00, led.ledARGB);

        callEvent(UUID.randomUUID(), 2);
        assertNull(notification(199));
    }
}

package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.settings.AppSettings;
import app.statusview.ScanStatusDisplay;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import server.DispatchServer;

/** Hardware keys: the device's key broadcasts, Bluetooth and media buttons end in PTT, SOS, a channel or scan change. */
@RunWith(RobolectricTestRunner.class)
public class HardwareKeysJobTest {
    private static final int PTT_REQUEST = 37, PTT_SELECT_GROUP = 40, START_EMERGENCY = 79;
    private static final String PATROL = "b26a3559-1691-4ef7-853b-524dc81ff2c1";
    private static final String MAINTENANCE = "945ce79a-c146-4b57-aa06-39b6e61ed9a3";
    private static final String NONE = "00000000-0000-0000-0000-000000000000";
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

    /** Logs alice in from the launcher and opens the main screen once the lists are in. */
    private MainActivity loginAlice() throws Exception {
        return AppHost.openMain(server, "alice", "alice-pass");
    }

    /** The device's channel slots, as its settings file holds them. */
    private static void channels(String... names) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            lines.append("CH").append(i + 1).append('=').append(names[i]).append('\n');
        }
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.cfg").toPath(),
                lines.toString().getBytes());
    }

    /** The device's key service sends a key broadcast. */
    private static void key(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives what the client might still send half a second to reach the server. */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The groups the client selected, as the server saw them, once count of them arrived. */
    private List<String> selected(int count) throws InterruptedException {
        AppHost.waitFor(() -> server.received("alice", PTT_SELECT_GROUP).size() >= count);
        List<String> groups = new ArrayList<>();
        for (ObjectNode body : server.received("alice", PTT_SELECT_GROUP)) {
            groups.add(body.path("GroupID").asText());
        }
        return groups;
    }

    /** Chooses Patrol as the PTT target in its row's action menu. */
    private static void choosePatrol(MainActivity main) {
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        PttJobTest.menu(SubscribersActivity.findViewByUuid(UUID.fromString(PATROL), contacts.groupTable),
                R.string.action_menu_ptt);
    }

    /** The PTT actions the server got, once count of them arrived, each on Patrol. */
    private List<Integer> pttActions(int count) throws InterruptedException {
        AppHost.waitFor(() -> server.received("alice", PTT_REQUEST).size() >= count);
        settle();
        List<Integer> actions = new ArrayList<>();
        for (ObjectNode body : server.received("alice", PTT_REQUEST)) {
            assertEquals(PATROL, body.path("CallID").asText());
            actions.add(body.path("Action").asInt());
        }
        return actions;
    }

    @Test
    public void pttKeyTalksOnTheChosenGroup() throws Exception {
        choosePatrol(loginAlice());

        key("android.intent.action.PTT.down");
        assertEquals(List.of(2), pttActions(1));
        key("android.intent.action.PTT.up");
        assertEquals(List.of(2, 3), pttActions(2));
    }

    @Test
    public void pttKeyTalksOnTheGroupChosenBeforeASettingsJob() throws Exception {
        choosePatrol(loginAlice());
        AppHost.settingsJob(server, "alice", "{\"LowBatteryLevel\":15}");

        key("android.intent.action.PTT.down");
        assertEquals(List.of(2), pttActions(1));
        key("android.intent.action.PTT.up");
        assertEquals(List.of(2, 3), pttActions(2));
    }

    @Test
    public void oneSosKeyRaisesOneAlarm() throws Exception {
        loginAlice();

        key("android.intent.action.SOS.down");
        AppHost.waitFor(() -> server.received("alice", START_EMERGENCY).size() > 0);
        settle();
        assertEquals(1, server.received("alice", START_EMERGENCY).size());
    }

    @Test
    public void channelKeysWithoutChannelsChangeNothing() throws Exception {
        ShadowBuild.setModel("S300");
        loginAlice();
        int before = server.received("alice", PTT_SELECT_GROUP).size();

        key("com.android.knob.add");
        key("com.android.knob.sub");
        key("android.intent.action.CHANNELUP");
        key("android.intent.action.CHANNEL.next");
        key("android.intent.action.CHANNEL.prev");
        key("com.android.extKey.two.down");
        settle();
        assertEquals(before, server.received("alice", PTT_SELECT_GROUP).size());
    }

    @Test
    public void channelKeysStepThroughTheChannels() throws Exception {
        ShadowBuild.setModel("S300");
        channels("Patrol", "Maintenance");
        loginAlice();
        int before = server.received("alice", PTT_SELECT_GROUP).size();

        key("com.android.knob.add");
        assertEquals(MAINTENANCE, selected(before + 1).get(before));
        assertEquals("Maintenance", ScanStatusDisplay.headerText.getText().toString());
        key("android.intent.action.CHANNEL.next");
        assertEquals(PATROL, selected(before + 2).get(before + 1));
        key("android.intent.action.CHANNEL.prev");
        assertEquals(MAINTENANCE, selected(before + 3).get(before + 2));
        key("android.intent.action.CHANNELDOWN.down");
        assertEquals(PATROL, selected(before + 4).get(before + 3));
    }

    @Test
    public void oneKnobNotchAfterASettingsJobMovesOneChannel() throws Exception {
        ShadowBuild.setModel("toronto_sd7");
        channels("Patrol", "Maintenance", "Ops");
        loginAlice();
        AppHost.settingsJob(server, "alice", "{\"LowBatteryLevel\":15}");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.syronia.intent.action.ROTARY_KNOB")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 139)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maintenance", AppSettings.currentChannel);
    }

    @Test
    public void scanKeyTogglesScanning() throws Exception {
        channels("Patrol", "Maintenance");
        MainActivity main = loginAlice();
        int before = server.received("alice", PTT_SELECT_GROUP).size();

        key("com.android.extKey.three.shortpress");
        assertEquals(NONE, selected(before + 1).get(before));
        assertTrue(AppHost.texts(main.getWindow().getDecorView(), new ArrayList<>()).contains("Scanning"));

        key("com.android.extKey.three.shortpress");
        assertEquals(PATROL, selected(before + 2).get(before + 1));
        assertFalse(AppHost.texts(main.getWindow().getDecorView(), new ArrayList<>()).contains("Scanning"));
    }

    @Test
    public void sonimYellowKeyLocksPtt() throws Exception {
        AppSettings.pttKeyMode = "LOCKPTT";
        choosePatrol(loginAlice());

        key("com.sonim.intent.action.YELLOW_KEY_DOWN");
        key("com.sonim.intent.action.PTT_KEY_DOWN");
        key("com.sonim.intent.action.PTT_KEY_UP");
        assertEquals(List.of(), pttActions(0));
        key("com.sonim.intent.action.YELLOW_KEY_DOWN");
        key("com.sonim.intent.action.PTT_KEY_DOWN");
        assertEquals(List.of(2), pttActions(1));
    }

    @Test
    public void bluetoothTalkButtonTalks() throws Exception {
        choosePatrol(loginAlice());

        talk(1);
        assertEquals(List.of(2), pttActions(1));
        talk(0);
        assertEquals(List.of(2, 3), pttActions(2));
    }

    /** A Bluetooth PTT headset's vendor event (TALK 1 pressed, 0 released), as the headset service sends it. */
    private static void talk(int pressed) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".85")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {"TALK", pressed}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetButtonStartsAndStopsATalk() throws Exception {
        choosePatrol(loginAlice());

        AppHost.mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(List.of(2), pttActions(1));
        AppHost.mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(List.of(2, 3), pttActions(2));
    }
}

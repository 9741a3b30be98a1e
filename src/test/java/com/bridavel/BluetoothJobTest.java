package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.settings.AppSettings;

import ble.BleAccessoryManager;
import ble.PttDetector;

import gaia.BluetoothConnection;

import com.bridavel.settings.SettingsBTAccessories;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import server.DispatchServer;

/** Bluetooth accessories: a BLE button picked on the settings tab, an SPP headset, the dispatcher's button console. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobTest {
    private static final int PTT_REQUEST = 37, START_EMERGENCY = 79;
    private static final UUID BUTTON = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private DispatchServer server;
    private MainActivity main;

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

    /** Logs alice in from the launcher, chooses Patrol as her PTT target and switches the adapter on. */
    private void loginAlice() throws Exception {
        main = AppHost.openMain(server, "alice", "alice-pass");
        PttJobTest.menu(SubscribersActivity.findViewByUuid(PttJobTest.PATROL,
                ((SubscribersActivity) main.getCurrentActivity()).groupTable), R.string.action_menu_ptt);
        shadowOf(adapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A device nearby advertises under this name; each running LE scan sees it. */
    static BluetoothDevice advertise(String name, String address) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {2, 1, 6});
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -50, System.nanoTime()));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    /** The button's GATT link connects, then its button characteristic changes to value. */
    static void press(BluetoothDevice device, int value) throws InterruptedException {
        AppHost.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCharacteristic button = new BluetoothGattCharacteristic(BUTTON, 0x10, 0x01);
        button.setValue(new byte[] {(byte) value});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, button);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PTT actions the server got, once count of them arrived. */
    private List<Integer> pttActions(int count) throws InterruptedException {
        AppHost.waitFor(() -> server.received("alice", PTT_REQUEST).size() >= count);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> actions = new ArrayList<>();
        for (ObjectNode body : server.received("alice", PTT_REQUEST)) {
            actions.add(body.path("Action").asInt());
        }
        return actions;
    }

    @Test
    public void buttonPickedOnTheSettingsTabTalks() throws Exception {
        loginAlice();
        main.getTabHost().setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsBTAccessories tab = (SettingsBTAccessories) main.getCurrentActivity();
        ((CheckBox) tab.findViewById(R.id.settings_auto_assign)).setChecked(false);
        BluetoothDevice device = advertise("Blu-PTT 1", "00:11:22:33:44:55");

        tab.findViewById(R.id.settings_ptt_device).performClick();
        tab.selectorPopup.list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blu-PTT 1 00:11:22:33:44:55", ((TextView) tab.findViewById(R.id.settings_ptt_device)).getText().toString());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);

        press(device, 1);
        assertEquals(List.of(2), pttActions(1));
        assertEquals(View.VISIBLE, MainActivity.pttLayout.getVisibility());
        press(device, 0);
        assertEquals(List.of(2, 3), pttActions(2));

        AppSettings.pttDeviceData = "";
        AppSettings.load(RuntimeEnvironment.getApplication());
        assertTrue(AppSettings.pttDeviceData, AppSettings.pttDeviceData.contains("{\"pttDevice\":{\"name\":\"Blu-PTT 1\""));
    }

    /** The headset's profile connects (2) or disconnects (0), as Android broadcasts it. */
    private static void headsetState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SPP link the app opened to the headset, once it reads from it. */
    private static BluetoothSocket link(BluetoothSocket old) throws InterruptedException {
        BluetoothConnection connection = PttDetector.listener.sppClient.connection;
        AppHost.waitFor(() -> connection.connected && connection.socket != null && connection.socket != old);
        assertTrue("no SPP link", connection.connected && connection.socket != old);
        return connection.socket;
    }

    /** The headset sends these bytes over its serial link. */
    private static void feed(BluetoothSocket socket, byte[] bytes) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        shadowOf(socket).getInputStreamFeeder().flush();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetKeysOverSppTalkAndRaiseAnAlarm() throws Exception {
        loginAlice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(headset).setConnected(true);
        shadowOf(adapter).setBondedDevices(Set.of(headset));
        headsetState(BluetoothProfile.STATE_CONNECTED);
        BluetoothSocket socket = link(null);

        feed(socket, "+PTT=P".getBytes());
        assertEquals(List.of(2), pttActions(1));
        feed(socket, "+PTT=R".getBytes());
        assertEquals(List.of(2, 3), pttActions(2));
        feed(socket, "hello".getBytes()); // unknown text: ignored, the link reads on
        // a GAIA key event frame: PTT pressed (0x60C2)
        feed(socket, new byte[] {(byte) 0xff, 1, 0, 3, 0, 10, 0x40, 3, 11, 96, (byte) 0xc2});
        assertEquals(List.of(2, 3, 2), pttActions(3));
        feed(socket, "BP=5".getBytes());
        AppHost.waitFor(() -> server.received("alice", START_EMERGENCY).size() > 0);
        assertEquals(1, server.received("alice", START_EMERGENCY).size());

        // the link ends; when the headset connects again, a new link is opened
        shadowOf(socket).getInputStreamFeeder().close();
        AppHost.waitFor(() -> PttDetector.listener.sppClient.connection.socket == null);
        headsetState(BluetoothProfile.STATE_DISCONNECTED);
        AppHost.waitFor(() -> PttDetector.instance.connectedDevice == null);
        ShadowBluetoothDevice.reset(); // Android gives each connect a new socket, Robolectric's devices share one until reset
        headsetState(BluetoothProfile.STATE_CONNECTED);
        feed(link(socket), "+PTT=R".getBytes());
        assertEquals(List.of(2, 3, 2, 3), pttActions(4));
    }

    @Test
    public void dispatcherListsPressesAndAssignsTheButtons() throws Exception {
        loginAlice();
        server.listButtons("alice");
        AppHost.waitFor(() -> server.received("alice", DispatchServer.DICTIONARY_DATA).size() > 0);
        assertEquals(1, server.received("alice", DispatchServer.DICTIONARY_DATA).get(0).path("Mode").asInt());
        // the scan that the request started finds a button and a phone: the server hears of the button only
        AppHost.waitFor(() -> !shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        advertise("Phone", "00:11:22:33:44:77");
        advertise("Blu-PTT 1", "00:11:22:33:44:55");
        AppHost.waitFor(() -> server.buttons("alice").size() > 0);
        Thread.sleep(300);
        assertEquals(1, server.buttons("alice").size());
        assertEquals("00:11:22:33:44:55", server.buttons("alice").get(0).path("Address").asText());

        server.pressButton("alice", 1, true);
        assertEquals(List.of(2), pttActions(1));
        server.pressButton("alice", 1, false);
        assertEquals(List.of(2, 3), pttActions(2));
        server.pressButton("alice", 2, true);
        AppHost.waitFor(() -> server.received("alice", START_EMERGENCY).size() > 0);
        assertEquals(1, server.received("alice", START_EMERGENCY).size());

        UUID job = server.assignButtons("alice", null, "00:11:22:33:44:55");
        AppHost.waitFor(() -> server.received("alice", DispatchServer.OTAP_JOB_RESPONSE).stream()
                .anyMatch(body -> job.toString().equals(body.path("JobID").asText())));
        assertNull(BleAccessoryManager.pttDevice);
        assertEquals("00:11:22:33:44:55", BleAccessoryManager.sosDevice.address);

        // the button now raises an alarm; the same value again is no new press (the job restarted the main screen,
        // which connects the saved button again: the app's device object of that address)
        BluetoothDevice sos = BleAccessoryManager.sosDevice.device;
        press(sos, 1);
        press(sos, 1);
        AppHost.waitFor(() -> server.received("alice", START_EMERGENCY).size() > 1);
        Thread.sleep(500);
        assertEquals(2, server.received("alice", START_EMERGENCY).size());
    }

    @Test
    public void theFirstButtonFoundTakesPttShownOnTheTabAndReconnects() throws Exception {
        loginAlice();
        main.getTabHost().setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsBTAccessories tab = (SettingsBTAccessories) main.getCurrentActivity();
        BluetoothDevice first = advertise("Blu-PTT 1", "00:11:22:33:44:55");
        BluetoothDevice second = advertise("PTT-Z 2", "00:11:22:33:44:56");

        assertEquals(2, SettingsBTAccessories.deviceNames.size());
        assertEquals("Blu-PTT 1 00:11:22:33:44:55", ((TextView) tab.findViewById(R.id.settings_ptt_device)).getText().toString());
        AppHost.waitFor(() -> shadowOf(first).getBluetoothGatts().size() == 1);
        Thread.sleep(300);
        assertEquals(0, shadowOf(second).getBluetoothGatts().size()); // a role is taken only when none is held

        // the PTT button's link drops: it is connected again
        shadowOf(first).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        shadowOf(first).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        AppHost.waitFor(() -> shadowOf(first).getBluetoothGatts().size() == 2);
        assertEquals(2, shadowOf(first).getBluetoothGatts().size());
    }
}

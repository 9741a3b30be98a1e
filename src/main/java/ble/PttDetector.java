/*
 * Tracks Bluetooth push-to-talk accessories and headsets. Static state holds the shared
 * BleAccessoryManager, the scan settings and whether PTT scanning is active, and configure and
 * setPttActive change it under lock. Static entry points let server messages switch scanning and
 * pass button presses to deviceHandler. An instance is bound to an activity by attach, which
 * registers its DeviceStateReceiver for headset, SCO, adapter and ACL broadcasts. startDetection
 * later dispatches a check through DispatchTask, and findConnectedHeadset picks the connected
 * device from the adapter's bonded list.
 */
package ble;

import app.ui.DeviceStateReceiver;
import app.ui.DispatchTask;

import com.bridavel.bluetooth.BluetoothConnector;

import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class PttDetector {
    /**
     * configure and setPttActive take this lock so their updates do not interleave. setConnected
     * and onButton do not take it.
     */
    public static final Object lock = new Object();
    /**
     * The desired scan state is stored even while manager is null.
     */
    public static boolean active = false;

    public static SppConnection listener;
    public static BleAccessoryManager manager;
    /** The detector in use; set by attach. */
    public static PttDetector instance;
    /** Told when the connected headset changes (DispatchTask kind 4). */
    public static BluetoothConnector deviceHandler;
    /** True while the session is connected to the server; devices are announced only then. */
    public static boolean connected;

    /**
     * Session state: when it goes offline, newly found devices are no longer announced.
     */
    public static void setConnected(boolean connected) {
        PttDetector.connected = connected;
        if (!connected && PttDetector.manager != null) {
            PttDetector.manager.sendAnnouncements = false;
        }
    }

    /**
     * A PTT button event relayed by the server (PttButtonMessage) is handled like the same press
     * on a BLE button: key 2 is the SOS button, any other key the PTT button.
     */
    public static void onButton(int source, int key, int action, boolean pressed) {
        BluetoothConnector handler = PttDetector.deviceHandler;
        if (handler == null) {
            return;
        }
        // For the SOS key only presses are forwarded and releases are dropped. Other keys forward
        // both press and release.
        if (key == 2) {
            if (pressed) {
                handler.onBleEvent(null, BluetoothConnector.BluetoothConnectorEvent.sosPressed);
            }
        } else {
            handler.onBleEvent(null, pressed ? BluetoothConnector.BluetoothConnectorEvent.pttPressed
                    : BluetoothConnector.BluetoothConnectorEvent.pttReleased);
        }
    }

    /**
     * The timing goes into static fields of BleAccessoryManager, and restPeriod becomes
     * scanWindow. Without a manager, only the values are stored.
     */
    public static void configure(int scanPeriod, int restPeriod, int minRSSI, boolean active) {
        synchronized (PttDetector.lock) {
            PttDetector.active = active;
            BleAccessoryManager.scanPeriod = scanPeriod;
            BleAccessoryManager.scanWindow = restPeriod;
            BleAccessoryManager.rssiThreshold = minRSSI;
            if (PttDetector.manager != null) {
                PttDetector.manager.setScanActive(active);
            }
        }
    }

    public static void setPttActive(boolean active) {
        synchronized (PttDetector.lock) {
            PttDetector.active = active;
            if (PttDetector.manager != null) {
                PttDetector.manager.setScanActive(active);
            }
        }
    }

    public boolean running;
    public TabActivity activity;
    public BluetoothAdapter adapter;
    public DeviceStateReceiver receiver;
    public BluetoothDevice connectedDevice;
    /**
     * Maps name to BondedDevice and is rebuilt by each findConnectedHeadset call.
     */
    public HashMap devicesByName;

    /**
     * Works in two passes. It reads every bonded device and asks each one for isConnected through
     * reflection, counting any failure as not connected. It then refills devicesByName and returns
     * the first connected entry met while iterating that HashMap, or null if there is none.
     * HashMap order is unspecified, so with two connected entries either one may be returned.
     */
    public final BluetoothDevice findConnectedHeadset() {
        Set bondedDevices;
        bondedDevices = this.adapter.getBondedDevices();

        HashMap unique = new HashMap();
        for (Object obj2 : bondedDevices) {
            BluetoothDevice bonded = (BluetoothDevice)obj2;

            BondedDevice nfo = new BondedDevice();
            nfo.device = bonded;
            nfo.name = bonded.getName();
            String adr = bonded.getAddress();
            nfo.type = bonded.getType();
            boolean isConnected;
            try {
                Class cls = bonded.getClass();
                Method m = cls.getMethod("isConnected", new Class[0]);
                isConnected = (boolean)m.invoke(bonded, new Object[0]);
            } catch (Exception e) {
                isConnected = false;
            }
            nfo.connected = isConnected;
            // keep one entry per name, preferring a connected device
            if ((nfo.type != 2 && nfo.type != 3) || !PttDevice.isPttName(nfo.name)) {
                // Only devices that are not of type 2 (LE) or 3 (dual), or whose name has no PTT
                // prefix, reach here. For example, a dual-mode device named "Blu-PTT 7" is
                // skipped, while a classic one with the same name is kept.
                BondedDevice found = (BondedDevice) unique.get(nfo.name);
                if (found == null) {
                    unique.put(nfo.name, nfo);
                } else if (nfo.connected) {
                    unique.remove(nfo.name);
                    unique.put(nfo.name, nfo);
                }
            }
        }

        Set values;
        this.devicesByName.clear();
        // entrySet is a live view, so it reflects the puts in the next loop even though it is
        // taken before them.
        values = this.devicesByName.entrySet();

        BluetoothDevice connectedHeadset = null;
        for (Object obj3 : unique.values()) {
            BondedDevice nfo = (BondedDevice) obj3;
            this.devicesByName.put(nfo.name, nfo);
        }

        for (Object obj : values) {
            Map.Entry devEntry = (Map.Entry) obj;
            if (connectedHeadset == null) {
                BondedDevice nfo = (BondedDevice)devEntry.getValue();
                if (nfo.connected) {
                    connectedHeadset = nfo.device;
                }
            }
        }
        return connectedHeadset;
    }

    /**
     * Server command 60: scanning on looks for BLE buttons again and announces what it finds;
     * off stops the scan.
     */
    public final void setScanning(boolean scanning) {
        // Without a manager the command is ignored.
        if (PttDetector.manager == null) {
            return;
        }
        if (scanning) {
            PttDetector.manager.refreshDevices(true);
        } else {
            PttDetector.manager.stopScan();
        }
    }

    /**
     * Moves the receiver from the previous activity, if there is one, to ctx, and ignores any
     * failure to unregister. The receiver field is registered as it stands, so it must be set
     * before attach for the broadcasts to arrive.
     */
    public final void attach(TabActivity ctx) {
        PttDetector.instance = this;
        try {
            if (this.activity != null) {
                this.activity.unregisterReceiver(this.receiver);
            }
        }
        catch (Exception ex) {
        }
        this.activity = ctx;
        final TabActivity ctx2 = this.activity;
        final AudioManager audioManager = (AudioManager) ctx2.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        this.activity.registerReceiver(this.receiver, filter);
    }

    public final void startDetection() {
        // Each call creates its own Timer and runs the dispatch once, 2000 ms later.
        Timer timer = new Timer("pttDetection");

        TimerTask task = new DispatchTask(this, 4);
        timer.schedule(task, 2000);
    }
}

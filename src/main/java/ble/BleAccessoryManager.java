/*
 * Discovers nearby BLE devices, sorts each scan result into a beacon, a push-to-talk accessory or
 * an ignored device, and keeps the push-to-talk and SOS roles assigned to known accessories. Scan
 * callbacks feed onScanResult, which fills knownDevices and announcedDevices under the
 * knownDevices monitor and updates beacon readings. While beacon logging is on, it also stores
 * those readings in recentBeacons under stateLock. Role changes go through assignDevice, which
 * releases, persists and connects devices, while loadSavedDevices rebuilds the roles from the JSON
 * kept in preferences. initBluetooth must run first, because assignDevice and the scanning methods
 * return at once while bleScanner is null.
 */
package ble;

import app.protocol.BeaconSample;
import app.protocol.PttConfigMessage;
import app.ui.AppLog;
import app.ui.DispatchTask;
import app.ui.MultiTypeCallback;
import app.ui.TaskRunner;
import app.welsafen.ClientSession;
import app.settings.AppSettings;
import device.hardware.DeviceHelper;
import routing.AudioRouting;
import app.events.ConfigHolder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bridavel.BridaVelSystem;
import com.bridavel.bluetooth.BluetoothConnector;
import com.bridavel.settings.SettingsBTAccessories;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Manages scanning for, and connecting to BLE devices
 *
 */
public final class BleAccessoryManager {
    public static int scanPeriod = 7;
    public static int scanWindow = 15;
    /** Minimum RSSI of a beacon that is recorded */
    public static int rssiThreshold = -85;

    /**
     * Map of PTT devices that have been announced
     */
    public static final java.util.concurrent.ConcurrentHashMap<String, ScannedDevice> announcedDevices = new java.util.concurrent.ConcurrentHashMap<String, ScannedDevice>();
    /**
     * Every address remembered from scans or saved settings, mapped to its BeaconDevice or
     * PttDevice; other devices are never stored here. Its monitor is also the lock that guards
     * role changes, reports and announcements.
     */
    public static final java.util.concurrent.ConcurrentHashMap<String, ScannedDevice> knownDevices = new java.util.concurrent.ConcurrentHashMap<String, ScannedDevice>();

    /**
     * The push-to-talk and SOS roles; both may point to the same object, in which case that device
     * is connected and released only once.
     */
    public static PttDevice pttDevice = null;
    public static PttDevice sosDevice = null;

    /**
     * When true, onScanResult sends a report to the session for each newly announced accessory;
     * refreshDevices sets it.
     */
    public boolean sendAnnouncements;
    /**
     * Tracks whether bleScanner has a running scan with scanCallback: stopScan only stops the
     * scanner while this is set, and startScan stops an existing scan before starting a new one.
     */
    public boolean scanActive;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public static BluetoothLeScanner bleScanner;
    /**
     * Replaced on each startScan; stopScan passes the latest instance so the scanner can match it
     * to the running scan.
     */
    public LollipopScanCallback scanCallback;
    public ConfigHolder listener;
    /**
     * Runs TaskRunner(4) each second only during a wildcard scan, and stopScan cancels it.
     */
    public Timer screenTimer;

    public static final MultiTypeCallback lock = new MultiTypeCallback(6);
    /**
     * Holds the latest sample per major/minor pair seen since the last batch reset; guarded by
     * stateLock.
     */
    public static final ArrayList<BeaconSample> recentBeacons = new ArrayList<BeaconSample>();
    /**
     * resetBeaconBatch copies nextBatch into currentBatch.
     */
    public static BeaconSample currentBatch = null;
    public static BeaconSample nextBatch = null;
    /**
     * Wall-clock time in milliseconds of the most recently recorded beacon, or of the last batch
     * reset.
     */
    public static long lastBeaconTime = 0;
    public static long batchStartTime = 0;
    public static Timer beaconTimer;
    /**
     * While true, onScanResult logs every beacon reading and passes it to recordBeacon;
     * startBeaconScanning sets it and stopBeaconScanning clears it.
     */
    public boolean beaconLogging;
    /**
     * One-shot timer that fires DispatchTask(this, 5) 60 seconds after each startScan; a new scan
     * cancels the pending one.
     */
    public Timer scanTimeoutTimer;
    /**
     * Guards recentBeacons, the batch fields, both beacon timestamps and beaconTimer.
     */
    public static final Object stateLock = new Object();

    /**
     * Add a previously saved device to the known and announced devices if its address is not known yet
     *
     * @param device
     */
    public static void addSavedDevice(PttDevice device) {
        // A device already known by address, whether beacon or accessory, is kept and the saved
        // one is ignored, so a later scan result does not create a second object for the same
        // address.
        synchronized (knownDevices) {
            ScannedDevice knownDevice = knownDevices.get(device.address);

            if (knownDevice == null) {
                knownDevices.put(device.address, device);
                announcedDevices.put(device.address, device);
                AppLog.logInfo("BluetoothLe", "add saved " + PttDevice.class.getSimpleName() + " " + device.describe());
            }
        }
    }

    /**
     * Set the BluetoothAccessory to be either pttDevice or sosDevice
     *
     * @param device   PttDevice object
     * @param function pttDevice or sosDevice
     */
    public static void assignDevice(PttDevice device, String function) {

        // Every role change is ignored, clearing a role included, until initBluetooth has obtained
        // a scanner.
        if (bleScanner == null) {
            return;
        }
        if (device != null) {
            AppLog.logInfo("BluetoothLe", "assign " + PttDevice.class.getSimpleName() + " " + device.address + " (" + device.name + ") as " + function);
        } else {
            AppLog.logInfo("BluetoothLe", "clear " + function);
        }
        // Nothing happens when the role already holds this device. The old holder is released only
        // if it does not also hold the SOS role, and the new one is connected only if it is not
        // already connected as the SOS device; for example, moving a shared device's PTT role to a
        // new accessory keeps the shared one connected for SOS.
        if (function.equals("pttDevice") && device != pttDevice) {
            // release previous device
            if (pttDevice != null && pttDevice != sosDevice) {
                pttDevice.release();
            }
            // persist new device
            persistDevice(device, "pttDevice");
            pttDevice = device;
            // connect this new device
            if (pttDevice != null && pttDevice != sosDevice) {
                connectAsync(pttDevice);
            }
        }
        // The same steps apply to the SOS role, checked against pttDevice instead.
        if (function.equals("sosDevice") && device != sosDevice) {
            // release previous device
            if (sosDevice != null && sosDevice != pttDevice) {
                sosDevice.release();
            }
            // persist new device
            persistDevice(device, "sosDevice");
            sosDevice = device;
            // connect this new device
            if (sosDevice != null && sosDevice != pttDevice) {
                connectAsync(sosDevice);
            }
        }
    }

    /**
     * Connect to a BLE device in an async thread
     *
     * @param device
     */
    public static void connectAsync(GattConnection device) {
        // The device is handed to a DelayedAction on a new thread, so callers such as
        // onScanResult, which hold the knownDevices lock, do not wait for the connection.
        new Thread(new DelayedAction(device, 1)).start();

    }

    /**
     * Get a list of the devices that are assigned to the push-to-talk or SOS role.
     *
     * @return pttDevice, and sosDevice - each may be optional
     */
    public static ArrayList<DeviceReport> getActiveDevices() {
        // A device holding both roles yields one report with both flags set instead of two
        // reports.
        ArrayList<DeviceReport> devices = new ArrayList<DeviceReport>();
        synchronized (knownDevices) {
            DeviceReport ptt = null;
            if (pttDevice != null) {
                ptt = new DeviceReport(pttDevice, true, false);
                devices.add(ptt);
            }
            DeviceReport sos = null;
            if (sosDevice != null) {
                // ptt is non-null here because sosDevice equals a non-null pttDevice.
                if (sosDevice == pttDevice) {
                    ptt.isSos = true;
                } else {
                    sos = new DeviceReport(sosDevice, false, true);
                    devices.add(sos);
                }
            }
        }
        return devices;
    }

    /**
     * Check if a BLE scan report identifies as an iBeacon
     *
     * @param scanRecord data from the scan report
     * @return true if device is iBeacon
     */
    public static Boolean isIBeacon(final byte[] scanRecord) {
        if (scanRecord == null) return false;
        // Records shorter than 30 bytes are rejected, which also keeps index 29, read as transmit
        // power in onScanResult, in bounds; a match then needs fixed values in bytes 5 through 8.
        if (scanRecord.length < 30) return false;
        return scanRecord[5] == 76 && scanRecord[6] == 0 && scanRecord[7] == 2 && scanRecord[8] == 21;
    }

    /**
     * Reset the beacon batching
     */
    public static void resetBeaconBatch() {
        synchronized (stateLock) {
            recentBeacons.clear();
            // The batch pending in nextBatch becomes current, and the sample list and both
            // timestamps restart from now.
            currentBatch = nextBatch;
            long currentTime = System.currentTimeMillis();
            batchStartTime = lastBeaconTime = currentTime;
        }
    }

    /**
     * Save a device with it's new role to the settings.
     *
     * @param device   PttDevice object
     * @param function pttDevice or sosDevice
     */
    public static void persistDevice(PttDevice device, String function) {
        // Store the assigned device in the settings
        try {
            JSONObject settings;
            // Both roles are stored together in one JSON object keyed by role name, so the other
            // role's entry is carried over unchanged.
            if (AppSettings.pttDeviceData == null || AppSettings.pttDeviceData.equals("")) {
                settings = new JSONObject();
            } else {
                settings = new JSONObject(AppSettings.pttDeviceData);
            }
            // Removing before putting makes a null device clear the role from the saved data.
            settings.remove(function);
            if (device != null) {
                settings.put(function, device.toJson());
            }
            String string = settings.toString();
            // Make the change permanent
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.applicationContext);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_ptt_device_data", string);
                // commit writes synchronously, and the cached AppSettings copy is updated only
                // when the write succeeds, so a failed write leaves the cached copy unchanged.
                if (editor.commit()) {
                    AppSettings.pttDeviceData = string;
                }
            }
        } catch (Exception ex) {
            // the device is not persisted if the settings cannot be updated
        }
    }

    /**
     * Start the timer to keep processing periodic events related to beacon state
     */
    public static void startBeaconTimer() {
        synchronized (stateLock) {
            // Only one timer runs at a time, so repeated calls do nothing; TaskRunner(3) first
            // fires after one second and then every second.
            if (beaconTimer == null) {
                beaconTimer = new java.util.Timer("beaconTimer");
                beaconTimer.schedule(new TaskRunner(3), 1000, 1000);
            }
        }
    }

    /**
     * Cancel the timer that periodically processes beacon state events
     */
    public static void cancelBeaconTimer() {
        synchronized (stateLock) {
            if (beaconTimer != null) {
                beaconTimer.cancel();
                beaconTimer = null;
            }
        }
    }

    /**
     * Add a beacon to the list of beacons that have been discovered on the latest batch
     *
     * @param beacon
     */
    public static void recordBeacon(BeaconDevice beacon) {

        // reserved holds the RSSI stored by onScanResult, so with the threshold of -85 a reading
        // of -90 is dropped while -80 is kept.
        if (beacon.reserved < rssiThreshold) {
            return;
        }

        synchronized (stateLock) {

            // Iterating over a clone lets matching samples be removed from the live list without a
            // ConcurrentModificationException, leaving at most one sample per major/minor pair,
            // the newest.
            for (BeaconSample currentSample : (List<BeaconSample>) recentBeacons.clone()) {
                if (currentSample.major == beacon.major && currentSample.minor == beacon.minor) {
                    recentBeacons.remove(currentSample);
                }
            }
            BeaconSample sample = new BeaconSample(beacon.major, beacon.minor, beacon.flags, beacon.reserved, beacon.distance, beacon.lastSeenMillis);
            recentBeacons.add(sample);
            lastBeaconTime = System.currentTimeMillis();
        }
    }

    /**
     * Apply the roles of the given reports to the known devices and clear any role that is not assigned
     *
     * @param assignedDevices
     */
    public static void applyDeviceAssignments(ArrayList<DeviceReport> assignedDevices) {
        synchronized (knownDevices) {
            boolean assignedPtt = false;
            boolean assignedSos = false;
            // If several reports claim the same role, the last one processed keeps it, since each
            // assignDevice call replaces the previous holder.
            for (DeviceReport report : assignedDevices) {
                // Reports for addresses not held as a PttDevice in knownDevices are skipped, and
                // their roles end up cleared below.
                ScannedDevice knownDevice = knownDevices.get(report.address);
                if (knownDevice instanceof PttDevice) {
                    PttDevice device = (PttDevice) knownDevice;
                    if (report.isPtt) {
                        assignDevice(device, "pttDevice");
                        assignedPtt = true;
                    }
                    if (report.isSos) {
                        assignDevice(device, "sosDevice");
                        assignedSos = true;
                    }
                }
            }
            // An empty report list therefore clears both roles.
            if (!assignedPtt) {
                assignDevice(null, "pttDevice");
            }
            if (!assignedSos) {
                assignDevice(null, "sosDevice");
            }
        }
    }

    /**
     * Start or stop the beacon scanning
     *
     * @param active
     */
    public final void setScanActive(boolean active) {
        // Synchronised on this manager so a start and a stop cannot interleave; nothing happens
        // before a scanner exists.
        synchronized (this) {
            if (bleScanner == null) {
                return;
            }
            if (active) {
                startBeaconScanning();
            } else {
                stopBeaconScanning();
            }
        }
    }

    /**
     * Load and connect to any previously saved bluetooth devices
     */
    public final void loadSavedDevices() {
        String pttDeviceData = AppSettings.pttDeviceData;

        // Without saved data, both roles are left as they are.
        if (pttDeviceData == null || pttDeviceData.equals("")) {
            return;
        }

        try {
            JSONObject settings = new JSONObject(pttDeviceData);
            if (settings.has("pttDevice")) {
                // Entries whose PttDevice ends up with a null device are skipped.
                PttDevice pttDevice = new PttDevice(this, settings.getJSONObject("pttDevice"));
                if (pttDevice.device != null) {
                    // The static role fields are set directly here rather than through
                    // assignDevice, so nothing is persisted again and no previous device is
                    // released.
                    this.pttDevice = pttDevice;
                    addSavedDevice(pttDevice);
                    connectAsync(this.pttDevice);
                }
            }
            if (settings.has("sosDevice")) {
                PttDevice sosDevice = new PttDevice(this, settings.getJSONObject("sosDevice"));
                if (sosDevice.device != null) {
                    // When both roles name the same address, the SOS role reuses the PTT object,
                    // so that accessory is added and connected once.
                    if (this.pttDevice != null && this.pttDevice.address.equals(sosDevice.address)) {
                        this.sosDevice = this.pttDevice;
                    } else {
                        this.sosDevice = sosDevice;
                        addSavedDevice(sosDevice);
                        connectAsync(this.sosDevice);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing if we can't parse the JSON
        }
    }

    /**
     * Assigns an activity to a button press from a bluetooth device.
     *
     * @param device
     * @param watchedCharacteristic
     * @param isButtonDown
     */
    public final void dispatchButtonEvent(final PttDevice device, WatchedCharacteristic watchedCharacteristic, Boolean isButtonDown) {
        // The function starts from the characteristic's expected value and is overridden by the
        // device's role when it holds exactly one: 1 for PTT only, 2 for SOS only. A device
        // holding both roles, or neither, keeps the characteristic's value.
        int function = watchedCharacteristic.expectedValue;
        if (device == pttDevice && device != sosDevice) {
            function = 1;
        }
        if (device == sosDevice && device != pttDevice) {
            function = 2;
        }
        // Case 0 forwards both press and release as PTT events, case 1 forwards only the press as
        // an SOS event and drops the release, and any other result sends nothing.
        switch (AudioRouting.ordinal(function)) {
            case 0:
                BluetoothConnector.BluetoothConnectorEvent pttEvent;
                if (isButtonDown) {
                    pttEvent = BluetoothConnector.BluetoothConnectorEvent.pttPressed;
                } else {
                    pttEvent = BluetoothConnector.BluetoothConnectorEvent.pttReleased;
                }
                AppLog.logVerbose("BluetoothLe", "" + pttEvent);
                listener.onBleEvent(device, pttEvent);
                break;
            case 1:
                if (isButtonDown) {
                    BluetoothConnector.BluetoothConnectorEvent sosEvent = BluetoothConnector.BluetoothConnectorEvent.sosPressed;
                    AppLog.logVerbose("BluetoothLe", "" + sosEvent);
                    listener.onBleEvent(device, sosEvent);
                    break;
                }
                break;
        }
    }

    /**
     * Handle a BLE accessory scan result by either ignoring it if we already know about the device or by setting it up as a known device
     *
     * @param device device we're handling the scan result for
     */
    public final void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // All handling runs under the knownDevices lock, so device creation, announcement and role
        // assignment for one result cannot interleave with another result or with refreshDevices.
        synchronized (knownDevices) {
            String address = device.getAddress();
            ScannedDevice discoveredDevice;
            PttDevice ptt = null;
            BeaconDevice beacon = null;
            ScannedDevice knownDevice = knownDevices.get(address);
            if (knownDevice == null) {
                String name = device.getName();
                // A beacon needs both a matching scan record and a negative RSSI, so the calls
                // from refreshDevices, which pass RSSI 0 and no record, never create beacons.
                if (isIBeacon(scanRecord) && rssi < 0) {
                    beacon = new BeaconDevice(this, device, scanRecord);
                    knownDevices.put(address, discoveredDevice = beacon);
                    AppLog.logVerbose("BluetoothLe", "new " + BeaconDevice.class.getSimpleName() + " found " + beacon.describe());
                } else if (PttDevice.isPttName(name)) {
                    ptt = new PttDevice(this, device, scanRecord);
                    knownDevices.put(address, discoveredDevice = ptt);
                    AppLog.logVerbose("BluetoothLe", "new " + PttDevice.class.getSimpleName() + " found " + ptt.describe());
                } else {
                    // other devices are not remembered
                    discoveredDevice = new ScannedDevice(this, device, scanRecord);
                }
            } else {
                discoveredDevice = knownDevice;
                if (isIBeacon(scanRecord) && rssi < 0) {
                    if (knownDevice instanceof BeaconDevice) {
                        beacon = (BeaconDevice) knownDevice;
                    } else {
                        // An address first stored as another type is replaced by a BeaconDevice
                        // once it advertises as a beacon.
                        knownDevices.replace(address, discoveredDevice = beacon = new BeaconDevice(this, device, scanRecord));
                        AppLog.logVerbose("BluetoothLe", "new " + BeaconDevice.class.getSimpleName() + " found " + discoveredDevice.describe());
                    }
                } else if (knownDevice instanceof PttDevice) {
                    ptt = (PttDevice) knownDevice;
                }
            }

            if (beacon != null) {
                // The byte at index 29 is read as a signed transmit power and distance =
                // 10^((txPower - rssi) / 20); for example, txPower -59 with rssi -79 gives
                // 10^(20/20) = 10, and rssi -59 gives 1.
                int txPower = scanRecord[29];
                double distance = java.lang.Math.pow(10, ((double) txPower - rssi) / (10 * 2));
                long millis = System.currentTimeMillis();
                // delay is the whole seconds since this beacon was last seen and is used only in
                // the log line.
                long delay = (millis - beacon.lastSeenMillis) / 1000;
                // flags and reserved keep the transmit power and RSSI, which recordBeacon copies
                // and checks against the threshold.
                beacon.flags = txPower;
                beacon.reserved = rssi;
                beacon.distance = distance;
                beacon.lastSeenMillis = millis;

                // Readings update the device every time, but reach recentBeacons only while beacon
                // logging is on.
                if (beaconLogging) {
                    AppLog.logVerbose("BluetoothLe", String.format("beacon major = %d, minor = %d, txPower= %d, rssi = %d, distance = %f, delay = %d", beacon.major, beacon.minor, beacon.flags, beacon.reserved, beacon.distance, delay));
                    recordBeacon(beacon);
                }
            }

            if (ptt != null) {
                // Each accessory is announced once until refreshDevices clears announcedDevices,
                // and SettingsBTAccessories is handed the updated map after each new entry.
                if (!announcedDevices.containsKey(address)) {
                    AppLog.logVerbose("BluetoothLe", "announce " + discoveredDevice.getClass().getSimpleName() + " " + discoveredDevice.describe());
                    announcedDevices.put(address, ptt);
                    if (sendAnnouncements) {
                        // send a report of the newly found device
                        ArrayList<DeviceReport> reports = new ArrayList<DeviceReport>();
                        reports.add(new DeviceReport(ptt, false, false));
                        // The report lists only the new device with both role flags false, and it
                        // is dropped when no session exists.
                        PttConfigMessage message = new PttConfigMessage(62, (byte) 0);
                        message.devices = reports;
                        message.mode = 0;
                        ClientSession session = BridaVelSystem.session;
                        if (session != null) {
                            session.sendEvent(message);
                        }
                    }
                    SettingsBTAccessories.updateDevices(announcedDevices);
                }
                // use the device for push-to-talk when no device has a role yet
                if (pttDevice == null && sosDevice == null && !SettingsBTAccessories.autoAssignDisabled) {
                    assignDevice(ptt, "pttDevice");
                }
            }
        }
    }

    /**
     * Initialise the Bluetooth manager, adapter and LE scanner
     */
    public final void initBluetooth() {
        try {
            // The manager and adapter are fetched once from the main activity; any exception on
            // the way is caught and logged below.
            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) DeviceHelper.mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }

            // If no LE scanner is returned, bleScanner stays null, the scanning methods stay
            // no-ops and a later call tries again; GATT and PttDevice setup run only after a
            // scanner is obtained, so they run once.
            if (bleScanner == null) {
                bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bleScanner == null) {
                    AppLog.logVerbose("BluetoothLe", "Bluetooth LE is not available.");
                    return;
                }
                GattConnection.initializeGatt();
                PttDevice.initialize();
            }
        } catch (Exception e) {
            AppLog.logError("BluetoothLe", e.getMessage());
        }
    }

    /**
     * Initiates a scan of the current Bluetooth LE devices around this instance.
     *
     * @param beaconMode true for a wildcard scan of all devices, false for a scan filtered to beacon manufacturer data
     */
    public final void startScan(final boolean beaconMode) {
        if (bleScanner == null) {
            return;
        }
        // All scan changes lock on the scanner object; the nested locking from startBeaconScanning
        // works because Java monitors are re-entrant.
        synchronized (bleScanner) {
            try {
                // A pending timeout from an earlier scan is cancelled and a running scan is
                // stopped first, so only one scan and one timeout exist at a time.
                if (scanTimeoutTimer != null) {
                    scanTimeoutTimer.cancel();
                    scanTimeoutTimer = null;
                }
                if (scanActive) {
                    stopScan();
                }
                ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
                ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                ScanFilter filterAll = new ScanFilter.Builder().build();
                ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
                byte[] manufacturerData = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                byte[] manufacturerDataMask = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                // filterBeacon is keyed on manufacturer data for the id given here, while
                // filterAll has no criteria and matches every device.
                filterBuilder.setManufacturerData(76, manufacturerData, manufacturerDataMask);
                ScanFilter filterBeacon = filterBuilder.build();
                // A wildcard scan also pulses the wake lock and runs TaskRunner(4) every second
                // until stopScan cancels screenTimer.
                if (beaconMode) {
                    DeviceHelper.pulseWakeLock();
                    screenTimer = new java.util.Timer("BleScreenTimer");
                    screenTimer.schedule(new TaskRunner(4), 1000, 1000);
                    filters.add(filterAll);
                } else {
                    filters.add(filterBeacon);
                }
                // A fresh callback is made for each scan, and stopScan must receive this same
                // instance.
                scanCallback = new LollipopScanCallback(this);
                bleScanner.startScan(filters, scanSettings, scanCallback);
                if (beaconMode) {
                    AppLog.logInfo("BluetoothLe", "BLE wildcard scanner started");
                } else {
                    AppLog.logInfo("BluetoothLe", "BLE beacon scanner started");
                }
                // scanActive is set only after the scanner accepts the scan; if startScan throws,
                // the flag is not set and no timeout is scheduled.
                scanActive = true;
                scanTimeoutTimer = new java.util.Timer("BleScanTimer");
                // Fires once, 60 seconds after the scan starts.
                scanTimeoutTimer.schedule(new DispatchTask(this, 5), 60000);
            } catch (Exception e) {
                AppLog.logError("BluetoothLe", e.getMessage());
            }
        }
    }

    /**
     * Startup the local beacon service to listen for iBeacons
     */
    public final void startBeaconScanning() {
        if (bleScanner == null) {
            return;
        }
        // The batch is reset and the periodic beacon timer started before scanning, so the first
        // samples belong to a fresh batch.
        resetBeaconBatch();
        // start up the beacon timer
        startBeaconTimer();
        synchronized (bleScanner) {
            // Logging is enabled before the scan starts so the first results are recorded, and
            // false selects the beacon filter rather than the wildcard one.
            beaconLogging = true;
            startScan(false);
        }
    }

    /**
     * Refresh the current list of bluetooth devices to use
     *
     * @param sendAnnouncements true if newly found devices should be announced
     */
    public final void refreshDevices(boolean sendAnnouncements) {
        if (bleScanner == null) {
            return;
        }
        this.sendAnnouncements = sendAnnouncements;
        synchronized (knownDevices) {
            // Announcements start over from only the devices holding a role, so those are not
            // reported again while every other accessory is.
            announcedDevices.clear();
            if (pttDevice != null) {
                announcedDevices.put(pttDevice.address, pttDevice);
            }
            if (sosDevice != null) {
                announcedDevices.put(sosDevice.address, sosDevice);
            }
            if (announcedDevices.size() > 0) {
                SettingsBTAccessories.updateDevices(announcedDevices);
            }
        }
        // Every known accessory is replayed through onScanResult with RSSI 0 and no record, which
        // takes the accessory path and announces it again; devices whose state is not 2 are
        // released first.
        for (java.util.Map.Entry<String, ScannedDevice> kvp : knownDevices.entrySet()) {
            ScannedDevice KnownDevice = kvp.getValue();
            if (!(KnownDevice instanceof PttDevice)) {
                continue;
            }
            PttDevice device = (PttDevice) KnownDevice;
            if (device.state != 2) {
                device.release();
            }
            onScanResult(device.device, 0, null);
        }
        // Ends with a wildcard scan so that accessories not yet known can also be found.
        startScan(true);
    }

    /**
     * Shutdown the bluetooth service, disconnect all devices
     */
    public final void shutdown() {
        try {
            // Beacon processing stops first, then the scan, then each accessory is released;
            // knownDevices and the role fields are left as they are.
            cancelBeaconTimer();
            stopScan();
            for (java.util.Map.Entry<String, ScannedDevice> kvp : knownDevices.entrySet()) {
                ScannedDevice knownDevice = kvp.getValue();
                if (knownDevice instanceof PttDevice) {
                    ((PttDevice) knownDevice).release();
                }
            }
        } catch (Exception e) {
            AppLog.logError("BluetoothLe", e.getMessage());
        }
    }

    /**
     * Stop the BLE scanner
     */
    public final void stopScan() {
        if (bleScanner == null) {
            return;
        }
        synchronized (bleScanner) {
            // The screen timer from a wildcard scan is cancelled even when no scan is marked
            // active.
            if (screenTimer != null) {
                screenTimer.cancel();
                screenTimer = null;
            }
            if (scanActive) {
                try {
                    // If the scanner throws here, scanActive stays true, so the next startScan
                    // tries to stop the scan again.
                    bleScanner.stopScan(scanCallback);
                    scanActive = false;
                    AppLog.logInfo("BluetoothLe", "BLE scanner is stopped");
                } catch (Exception e) {
                    AppLog.logError("BluetoothLe", e.getMessage());
                }
            }
        }
    }

    /**
     * Stop the local beacon service from listening for iBeacons
     */
    public final void stopBeaconScanning() {
        if (bleScanner == null) {
            return;
        }
        // The beacon timer is cancelled and logging cleared before the scan stops, so results that
        // still arrive are no longer recorded.
        cancelBeaconTimer();
        synchronized (bleScanner) {
            beaconLogging = false;
            stopScan();
        }
    }
}

package ble;

import app.ui.ApiCompat;
import app.ui.AppLog;
import device.hardware.DeviceHelper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Base64;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * GATT link to one BLE device. GattCallback drives gatt and connectionState; reconnect and release
 * open and close the link. state is 2 from reconnect until release, which marks a device in use.
 */
public abstract class GattConnection extends ScannedDevice {
    /**
     * Standard Bluetooth SIG services by full UUID string. GattTask skips these and subscribes only
     * to the characteristics of the other, vendor services.
     */
    public static final Map<String, String> knownServiceNames = new HashMap<String, String>();

    public BluetoothGatt gatt;
    public int connectionState = 0;
    public int state = 0;
    public boolean closed = false;
    public boolean verbose = true;
    public String tag = "BluetoothLe";
    /** Client Characteristic Configuration descriptor, written to enable notifications. */
    public UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static void initializeGatt() {
        synchronized (knownServiceNames) {
            knownServiceNames.clear();
            addKnownService("1800", "Generic Access");
            addKnownService("1801", "Generic Attribute");
            addKnownService("1802", "Immediate Alert");
            addKnownService("1803", "Link Loss");
            addKnownService("1804", "Tx Power");
            addKnownService("1805", "Current Time");
            addKnownService("180a", "Device Information");
            addKnownService("180d", "Heart Rate");
            addKnownService("180f", "Battery Service");
            addKnownService("1812", "Human Interface Device");
            addKnownService("1813", "Scan Parameters");
        }
    }

    public static void addKnownService(String shortUuid, String name) {
        knownServiceNames.put("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb", name);
    }

    /**
     * The known service name of uuid, or the uuid string itself.
     */
    public static String uuidName(UUID uuid) {
        String uuidString = uuid.toString();
        String name = knownServiceNames.get(uuidString);
        return name != null ? name : uuidString;
    }

    public GattConnection(BleAccessoryManager manager, BluetoothDevice device, byte[] scanRecord) {
        super(manager, device, scanRecord);
    }

    /**
     * Restores a device saved by ScannedDevice.toJson. If the parcel can't be read, device stays
     * null.
     */
    public GattConnection(BleAccessoryManager manager, JSONObject args) {
        super();
        this.manager = manager;
        try {
            this.name = args.optString("name", null);
            // The inverse of BleUtils.encode (Base64 without line wraps).
            byte[] bytes = Base64.decode(args.getString("bluetoothDevice"), Base64.NO_WRAP);
            Parcel p = Parcel.obtain();
            try {
                p.unmarshall(bytes, 0, bytes.length);
                p.setDataPosition(0);
                Bundle b = p.readBundle(BluetoothDevice.class.getClassLoader());
                this.device = b != null ? (BluetoothDevice) b.getParcelable("device") : null;
            } finally {
                p.recycle();
            }
            if (this.device != null) {
                this.address = this.device.getAddress();
            }
        } catch (Exception e) {
            AppLog.logError(tag, "saved device not restored: " + e.getMessage());
        }
    }

    /**
     * Called with every changed or read characteristic.
     */
    public abstract void handleCharacteristic(BluetoothGattCharacteristic characteristic);

    /**
     * Opens the GATT link with auto-connect, closing any earlier link of this device first.
     */
    public void reconnect() {
        synchronized (this) {
            closeGatt();
            closed = false;
            state = 2;
            if (verbose) {
                AppLog.logInfo(tag, "connecting " + describe() + " ...");
            }
            gatt = ApiCompat.connectGattAuto(device, DeviceHelper.applicationContext, new GattCallback(this));
        }
    }

    /**
     * Closes the link; late callbacks are then ignored through closed.
     */
    public void release() {
        synchronized (this) {
            closed = true;
            state = 0;
            closeGatt();
            if (verbose) {
                AppLog.logInfo(tag, "released " + describe());
            }
        }
    }

    public void closeGatt() {
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (Exception e) {
            }
            gatt = null;
        }
        connectionState = 0;
    }
}

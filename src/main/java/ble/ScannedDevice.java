/*
 * Base record for a device seen in a scan. It keeps the manager, the Android device, and the
 * address and name read at construction. It can describe itself as text or export the device as
 * JSON.
 */
package ble;

import app.codec.ProtocolCodes;
import device.hardware.BleUtils;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONObject;

public class ScannedDevice {
    public BleAccessoryManager     manager;
    public BluetoothDevice     device;
    public String address = null;
    public String name = null;

    public ScannedDevice(BleAccessoryManager manager, BluetoothDevice device, byte[] scanRecord) {
        this.manager = manager;
        this.device = device;
        this.address = device.getAddress();
        this.name = device.getName();
        device.getType();
    }

    public final String describe() {
        // Builds a label of the address followed by the name in parentheses, using
        // ProtocolCodes.appendTwo.
        return ProtocolCodes.appendTwo(new StringBuilder().append(this.address).append(" ("), this.name, ")");
    }

    /**
     * Parcels the BluetoothDevice inside a Bundle, marshals the parcel to bytes and encodes them
     * with BleUtils.encode into the bluetoothDevice field next to name. Any failure returns null,
     * so callers must handle null.
     */
    public final JSONObject toJson() {
        BluetoothDevice dev = this.device;
        try {
            Class<?> cls = dev.getClass();
            Bundle b = new Bundle(cls.getClassLoader());
            b.putParcelable("device", dev);
            Parcel p = Parcel.obtain();
            p.writeBundle(b);
            String encoded = BleUtils.encode(p.marshall());
            JSONObject jObj = new JSONObject();
            jObj.put("name", this.name);
            jObj.put("bluetoothDevice", encoded);
            return jObj;
        } catch (Exception e) {
            return null;
        }
    }

    public ScannedDevice() {}
}

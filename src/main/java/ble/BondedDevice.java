/*
 * Holds one bonded device's name, link type and connection flag while headsets are compared.
 */
package ble;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public final class BondedDevice {
    public BluetoothDevice device;
    public String name;
    public boolean connected;
    public int type;

    static {
        new ArrayList<>();
    }
}

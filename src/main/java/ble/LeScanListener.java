/*
 * Adapter for the older BluetoothAdapter.startLeScan API. Each advertisement is passed to the
 * manager with its RSSI and raw bytes. Any exception from handling it is logged under
 * "BluetoothLe" instead of reaching the scanner.
 */
package ble;

import app.ui.AppLog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public final class LeScanListener implements BluetoothAdapter.LeScanCallback {
    public final BleAccessoryManager manager;

    public LeScanListener(BleAccessoryManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            this.manager.onScanResult(device, rssi, scanRecord);
        } catch (Exception ex) {
            AppLog.logError("BluetoothLe", ex.getMessage());
        }

    }
}

/*
 * Same role as LeScanListener, but for the android.bluetooth.le scanner: each ScanResult is
 * unpacked into device, RSSI and raw record bytes for the manager's onScanResult.
 */
package ble;

import app.ui.AppLog;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public final class LollipopScanCallback extends ScanCallback {
    public final BleAccessoryManager manager;

    public LollipopScanCallback(BleAccessoryManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        try  {
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            ScanRecord scanRecord = result.getScanRecord();
            // getScanRecord can return null. The exception that follows is caught and logged like
            // any handling error.
            byte scanBytes[] = scanRecord.getBytes();
            this.manager.onScanResult(device, rssi, scanBytes);
        } catch (Exception ex) {
            AppLog.logError("BluetoothLe", ex.getMessage());
        }
    }
}

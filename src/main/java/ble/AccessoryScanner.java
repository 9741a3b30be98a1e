package ble;

import app.ui.AppLog;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * LE scan for accessories with the given names, run for a number of seconds from the accessories
 * settings screen; each result goes to the running BleAccessoryManager like its own scan results.
 */
public final class AccessoryScanner extends ScanCallback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
    private BluetoothLeScanner scanner;

    public synchronized void start(Context context, String[] names, int seconds) {
        stop();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            return;
        }
        BluetoothLeScanner leScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
        for (String name : names) {
            filters.add(new ScanFilter.Builder().setDeviceName(name).build());
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            leScanner.startScan(filters, settings, this);
            scanner = leScanner;
            handler.postDelayed(timeout, seconds * 1000L);
        } catch (SecurityException ex) {
            AppLog.logError("BluetoothLe", "accessory scan not allowed: " + ex.getMessage());
        }
    }

    public synchronized void stop() {
        handler.removeCallbacks(timeout);
        if (scanner != null) {
            try {
                scanner.stopScan(this);
            } catch (SecurityException | IllegalStateException ex) {
                AppLog.logError("BluetoothLe", "accessory scan stop failed: " + ex.getMessage());
            }
            scanner = null;
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BleAccessoryManager manager = PttDetector.manager;
        if (manager != null && result.getScanRecord() != null) {
            manager.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }
}

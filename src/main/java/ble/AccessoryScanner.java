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
 * LE scan for accessories whose names start with one of the given names ("Blu-PTT" finds
 * "Blu-PTT 1"), run for a number of seconds from the accessories settings screen; each such result
 * goes to the running BleAccessoryManager like its own scan results.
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
    private String[] names = new String[0];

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
        // A ScanFilter matches whole names only, so the names are matched in onScanResult.
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
        this.names = names;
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
        if (manager != null && result.getScanRecord() != null && hasName(result.getDevice().getName())) {
            manager.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    private boolean hasName(String deviceName) {
        for (String name : names) {
            if (deviceName != null && deviceName.toLowerCase().startsWith(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}

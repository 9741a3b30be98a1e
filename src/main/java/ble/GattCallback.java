/*
 * Receives Android GATT events for one GattConnection and turns them into changes of its state. A
 * connect starts service discovery, and discovered services are handed to a GattTask on a fresh
 * thread. Characteristic reads and notifications go to the connection's handleCharacteristic. A
 * disconnect closes the handle and reconnects the device if the manager holds it as its PTT or SOS
 * device. The change, read and state handlers catch their own exceptions and log them under the
 * connection's tag.
 */
package ble;

import app.ui.AppLog;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;
import java.util.UUID;

public final class GattCallback extends BluetoothGattCallback {
    public final GattConnection connection;

    public GattCallback(GattConnection connection) {
        super();
        this.connection = connection;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications arrive here once GattTask has enabled them. The value is logged only in
        // verbose mode and is then parsed.
        final GattConnection connection = this.connection;
        try {
            boolean verbose = connection.verbose;
            String name;
            String logMsg;
            if (verbose) {
                UUID gattCharacteristic = characteristic.getUuid();
                name = GattConnection.uuidName(gattCharacteristic);
                logMsg = "changed characteristic name = " + name + ", " + Arrays.toString(characteristic.getValue());
                AppLog.logVerbose(connection.tag, logMsg);
            }
            connection.handleCharacteristic(characteristic);
        } catch (Exception ex) {
            AppLog.logError(connection.tag, ex.getMessage());
        }

    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final GattConnection connection = this.connection;
        // Status 0 is GATT_SUCCESS, and a failed read is ignored without any log.
        if (status == 0) {
            try {
                if (connection.verbose) {
                    UUID gattCharacteristic = characteristic.getUuid();
                    String name = GattConnection.uuidName(gattCharacteristic);
                    AppLog.logVerbose(connection.tag, "read characteristic name = " + name + ", " + Arrays.toString(characteristic.getValue()));
                }
                connection.handleCharacteristic(characteristic);
            } catch (Exception ex) {
                AppLog.logError(connection.tag, ex.getMessage());
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        final GattConnection connection = this.connection;
        // Events that arrive after the connection was closed are dropped, so they cannot reach the
        // reconnect path below.
        if (connection.closed) {
            return;
        }
        try {
            // The handle is stored first so that the disconnect branch closes the handle that
            // reported this event.
            connection.gatt = gatt;
            // State 2 is STATE_CONNECTED and 0 is STATE_DISCONNECTED. Connecting and disconnecting
            // states fall through without any action.
            if (newState != 2) {
                // A disconnect is handled when it carries an error status or is a real change. A
                // clean repeat of a disconnect that is already recorded does nothing.
                if (newState == 0 && (status != 0 || newState != connection.connectionState)) {
                    if (connection.verbose) {
                        AppLog.logInfo(connection.tag, String.format("Gatt disconnected %s, status = %d", connection.describe(), status));
                    }
                    connection.connectionState = newState;
                    if (connection.gatt != null) {
                        try {
                            connection.gatt.disconnect();
                            connection.gatt.close();
                        } catch (Exception e) {
                        }
                        connection.gatt = null;
                    }
                    connection.connectionState = 0;
                    final BleAccessoryManager manager = connection.manager;
                    // reconnect only the devices currently in use for PTT or SOS
                    if (connection == manager.pttDevice || connection == manager.sosDevice) {
                        BleAccessoryManager.connectAsync(connection);
                    }
                }
            } else if (newState != connection.connectionState) {
                // A connect is acted on once. A repeated connected event does not restart
                // discovery.
                connection.connectionState = newState;
                if (connection.verbose) {
                    AppLog.logInfo(connection.tag, "Gatt connected " + connection.describe() + " ...");
                    AppLog.logInfo(connection.tag, "starting service discovery " + connection.describe() + " ...");
                }
                // The discovery result comes back through onServicesDiscovered.
                gatt.discoverServices();
            }
        } catch (Exception ex) {
            AppLog.logError(connection.tag, ex.getMessage());
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        final GattConnection connection = this.connection;
        if (connection.closed) {
            return;
        }
        connection.gatt = gatt;
        if (status == 0) {
            // Setup runs on its own thread because GattTask sleeps a second before each descriptor
            // write, and that wait would otherwise block this callback.
            GattTask task = new GattTask(0, this, gatt);
            new Thread(task).start();
            return;
        }

        // After a failure nothing here retries discovery.
        AppLog.logError(connection.tag, "onServicesDiscovered failed: status = " + status);
    }
}

/*
 * A Runnable with two jobs, chosen by kind. Kind 0 is started by GattCallback after discovery. It
 * walks every service of the GATT and skips services listed in GattConnection.knownServiceNames.
 * For each notify-capable characteristic of the remaining services, it enables local notifications
 * and writes the enable value to the descriptor at the connection's descriptorUuid, pausing one
 * second first. Any other kind takes a StatusBroadcastReceiver and a broadcast action string and
 * shows or hides the status-bar Bluetooth icon. Target and payload are cast according to kind, so
 * a mismatched pair throws ClassCastException.
 */
package ble;

import app.statusview.StatusBroadcastReceiver;
import app.ui.AppLog;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class GattTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public GattTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // true once every service has been walked without an error
        boolean verbose;
        switch (kind) {
            case 0: {
                BluetoothGatt gatt = (BluetoothGatt) payload;
                final GattConnection connection = ((GattCallback) target).connection;
                try {
                    gatt.getDevice();
                    List<BluetoothGattService> services = gatt.getServices();
                    verbose = false;
                    List<BluetoothGattService> serviceList = services;
                    Iterator<BluetoothGattService> serviceIterator = serviceList.iterator();
                    Object serviceName;
                    while (true) {
                        if (!serviceIterator.hasNext()) {
                            verbose = true;
                            break;
                        }
                        final BluetoothGattService serviceIt = serviceIterator.next();
                        UUID service = serviceIt.getUuid();
                        String serviceUuid = service.toString();
                        serviceName = service.toString();
                        // The lookup key is the UUID.toString form, which is lower case.
                        String knownServiceName = (String) GattConnection.knownServiceNames.get(serviceUuid);
                        if (knownServiceName != null) {
                            serviceName = knownServiceName;
                        }

                        if (connection.verbose) {
                            AppLog.logVerbose(connection.tag, "-----   Service name = " + serviceName + "   ----");
                        }
                        // only services without a known name are scanned for characteristics
                        if (!((String) serviceName).equals(serviceIt.getUuid().toString())) {
                            continue;
                        }
                        List<BluetoothGattCharacteristic> charList = serviceIt.getCharacteristics();
                        List<BluetoothGattCharacteristic> characteristics = charList;
                        Iterator<BluetoothGattCharacteristic> charIterator = characteristics.iterator();
                        while (true) {
                            if (!charIterator.hasNext()) {
                                break;
                            }
                            final BluetoothGattCharacteristic characteristic1 = charIterator.next();
                            if (connection.verbose) {
                                UUID gattCharacteristic = characteristic1.getUuid();
                                String characteristicName = GattConnection.uuidName(gattCharacteristic);
                                AppLog.logVerbose(connection.tag, "found characteristic name = " +  characteristicName);
                            }
                            int properties = characteristic1.getProperties();
                            // 0x10 is PROPERTY_NOTIFY. Characteristics that support only
                            // indication (0x20) or reads are left alone.
                            if ((properties & 0x10) > 0) {
                                // Enabling notification locally routes values to
                                // onCharacteristicChanged. The device starts sending them only
                                // once its descriptor is written below.
                                gatt.setCharacteristicNotification(characteristic1, true);
                                BluetoothGattDescriptor descriptor1 = characteristic1.getDescriptor(connection.descriptorUuid);
                                // Without that descriptor, only local notification is enabled and
                                // nothing is written.
                                if (descriptor1 != null) {
                                    descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    try {
                                        // The pause comes before every write, so a service with
                                        // three notifying characteristics takes at least three
                                        // seconds to set up.
                                        final long wait = 1000;
                                        Thread.sleep(wait);
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                    }
                                    gatt.writeDescriptor(descriptor1);
                                    if (connection.verbose) {
                                        UUID uuid = characteristic1.getUuid();
                                        String name = GattConnection.uuidName(uuid);
                                        AppLog.logVerbose(connection.tag, "set CharacteristicNotification for " + name);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception marks the walk as unsuccessful, so the success line below is
                    // not logged.
                    verbose = false;
                    AppLog.logError(connection.tag, ex.getMessage());
                }
                if (verbose) {
                    AppLog.logInfo(connection.tag, "Gatt services connected");
                    break;
                }
                break;
            }
            default:
                StatusBroadcastReceiver receiver = (StatusBroadcastReceiver) target;

                ImageView imgView = receiver.statusBar.bluetoothIcon;
                // If the icon view does not exist yet, the broadcast is ignored.
                if (imgView != null) {
                    // 0 is View.VISIBLE and 8 is View.GONE. The icon shows only for ACL_CONNECTED
                    // and hides for any other action passed in, such as ACL_DISCONNECTED.
                    int visibility = ((String) payload).equals("android.bluetooth.device.action.ACL_CONNECTED") ? 0 : 8;
                    imgView.setVisibility(visibility);
                }
        }
    }
}

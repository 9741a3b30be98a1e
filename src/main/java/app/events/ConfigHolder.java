package app.events;

import ble.PttDevice;

import com.bridavel.bluetooth.BluetoothConnector.BluetoothConnectorEvent;

/**
 * Receives the button events of Bluetooth accessories: BLE buttons pass their PttDevice, SPP
 * headsets pass null.
 */
public interface ConfigHolder {

    void onBleEvent(PttDevice device, BluetoothConnectorEvent event);

    /**
     * Delivers an SPP headset event to target when it is a ConfigHolder; a missing target drops it.
     */
    static void sendEvent(Object target, BluetoothConnectorEvent event) {
        if (target instanceof ConfigHolder) {
            ((ConfigHolder) target).onBleEvent(null, event);
        }
    }
}

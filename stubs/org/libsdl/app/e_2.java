// Stand-in for org.libsdl.app.e_2, the SDL library's obfuscated Bluetooth LE HID device
// (HIDDeviceBLESteamController, not available off-device): used by the client only as the GATT
// callback handed to BluetoothDevice.connectGatt.
package org.libsdl.app;

import android.bluetooth.BluetoothGattCallback;

public class e_2 extends BluetoothGattCallback {
}

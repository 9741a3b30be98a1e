/*
 * Keeps the shared static SoundManager.bluetoothHeadset in step with the Bluetooth profile
 * service: the proxy is stored when profile 1 connects and set to null when it disconnects, and
 * other profiles are ignored.
 */
package app.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.bridavel.client.audiovideo.SoundManager;

public final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == 1) {
            SoundManager.bluetoothHeadset = (BluetoothHeadset) proxy;
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == 1) {
            SoundManager.bluetoothHeadset = null;
        }
    }
}

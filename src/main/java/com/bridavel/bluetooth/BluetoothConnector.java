package com.bridavel.bluetooth;

import app.ui.AppLog;
import ble.PttDetector;
import ble.PttDevice;
import device.hardware.DeviceHelper;
import app.events.ConfigHolder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;

/**
 * Connects Bluetooth accessories to the app: a classic headset found by PttDetector gets the SPP
 * link (PttDetector.listener), and the button events of BLE buttons and SPP headsets become PTT
 * key events, volume steps and the SOS alarm.
 */
public class BluetoothConnector implements ConfigHolder {

    /**
     * Declared in the order of the switch map in ble.BluetoothEventOrdinals.
     */
    public enum BluetoothConnectorEvent {
        pttPressed,
        pttReleased,
        ptt2Pressed,
        ptt2Released,
        sosPressed,
        b1Pressed,
        b2Pressed,
        volumeUpPressed,
        volumeUpReleased,
        volumeDownPressed,
        volumeDownReleased
    }

    /**
     * A headset was found connected: open the SPP link to it.
     */
    public void onConnected(BluetoothDevice device) {
        AppLog.logInfo("BluetoothConnector", "headset connected: " + device.getAddress());
        if (PttDetector.listener != null) {
            PttDetector.listener.connect(device);
        }
    }

    public void onDisconnected() {
        AppLog.logInfo("BluetoothConnector", "headset disconnected");
        if (PttDetector.listener != null) {
            PttDetector.listener.disconnect();
        }
    }

    /**
     * PTT presses and releases go the way of a headset's media keys (play = press, stop =
     * release); an SOS press starts an emergency as the screen's SOS button does; volume presses
     * step the music stream. Other buttons are only logged.
     */
    @Override
    public void onBleEvent(PttDevice device, BluetoothConnectorEvent event) {
        AppLog.logInfo("BluetoothConnector", "event " + event + (device != null ? " from " + device.describe() : ""));
        switch (event) {
            case pttPressed:
            case ptt2Pressed:
                BridaVelSystem.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY), true);
                break;
            case pttReleased:
            case ptt2Released:
                BridaVelSystem.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP), true);
                break;
            case sosPressed:
                MainActivity.triggerEmergency();
                break;
            case volumeUpPressed:
                adjustVolume(AudioManager.ADJUST_RAISE);
                break;
            case volumeDownPressed:
                adjustVolume(AudioManager.ADJUST_LOWER);
                break;
            default:
                break;
        }
    }

    public static void adjustVolume(int direction) {
        if (DeviceHelper.applicationContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) DeviceHelper.applicationContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        }
    }
}

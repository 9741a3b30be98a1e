/*
 * Blinks the notification LED on each timer tick while no call is active, alternating between
 * notifyLed with the given mode and updateLedStatus and flipping the shared ledOn flag.
 */
package app.ui;

import com.bridavel.BridaVelSystem;

import device.hardware.DeviceHelper;

import java.util.TimerTask;

public final class ReconnectTask extends TimerTask {

    public final int mode;

    public ReconnectTask(int mode) {
        this.mode = mode;
    }

    public final void run() {
        if (BridaVelSystem.callManager == null || BridaVelSystem.callManager.calls == null || BridaVelSystem.callManager.calls.size() <= 0) {
            if (DeviceHelper.ledOn) {
                NotificationHelper2.notifyLed(mode);
            } else {
                NotificationHelper2.updateLedStatus();
            }
            DeviceHelper.ledOn = !DeviceHelper.ledOn;
        }
    }
}

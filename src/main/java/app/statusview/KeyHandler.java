package app.statusview;

import android.app.IGotaKeyHandler;
import android.os.IBinder;
import android.view.KeyEvent;

import device.hardware.DeviceHelper;

/**
 * Key handler registered with the ZTE GoTa key monitor: the keys it reports go to the main
 * activity like other hardware keys.
 */
public final class KeyHandler extends IGotaKeyHandler.Stub implements IGotaKeyHandler {

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        if (DeviceHelper.mainActivity != null) {
            DeviceHelper.mainActivity.handleKeyEvent(event);
        }
    }
}

/*
 * Receives key callbacks from the scan key service and relays two particular key codes to the main
 * activity as media key events: a press as play and a release as stop. Other codes are only
 * logged, and nothing is sent while DeviceHelper.mainActivity is null.
 */
package app.statusview;

import android.util.Log;
import android.view.KeyEvent;

import com.seuic.scankey.IKeyEventCallback;

import device.hardware.DeviceHelper;

public final class KeyEventForwarder extends IKeyEventCallback.Stub {
    @Override
    public void onKeyDown(int keyCode) {
        Log.d("SEUIC", "onKeyDown: keyCode=" + keyCode);
        // Both codes are written as char literals, which widen to int for the comparison.
        if (keyCode == '\u00fc' || keyCode == '\u0205') {
            if (DeviceHelper.mainActivity != null) {
                // Forward as KEYCODE_MEDIA_PLAY (126)
                KeyEvent playEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 126);
                DeviceHelper.mainActivity.handleKeyEvent(playEvent);
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        Log.d("SEUIC", "onKeyUp: keyCode=" + keyCode);
        if (keyCode == '\u00fc' || keyCode == '\u0205') {
            if (DeviceHelper.mainActivity != null) {
                // Forward as KEYCODE_MEDIA_STOP (86)
                KeyEvent stopEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 86);
                // The release is also built with ACTION_DOWN, so the activity receives a stop
                // press rather than a key up.
                DeviceHelper.mainActivity.handleKeyEvent(stopEvent);
            }
        }
    }
}

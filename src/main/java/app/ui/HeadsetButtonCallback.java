/*
 * Turns headset and media button presses into play and stop key events sent to the main activity,
 * keeping its own playing flag to choose which one to send. Hook presses are debounced by 250 ms.
 * Play/pause toggles only on a release that comes within 250 ms of its press, and explicit play
 * and stop keys are forwarded as they arrive. Every call returns true, so the session treats each
 * event as handled even when nothing was done.
 */
package app.ui;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import device.hardware.DeviceHelper;

public final class HeadsetButtonCallback extends MediaSession.Callback {
    /**
     * Time in milliseconds of the last accepted hook event or play/pause press.
     */
    public long clickTime = 0;
    /**
     * Set by each play or stop this callback sends, and read to choose the next toggle.
     */
    public boolean playing = false;

    public boolean onMediaButtonEvent(Intent intent) {
        String act = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(act)) {
            AppLog.logVerbose("BridaVelSystem", "onMediaButtonEvent Intent.ACTION_MEDIA_BUTTON");
            KeyEvent event = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (event != null) {
                int act2 = event.getAction();
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        AppLog.logVerbose("BridaVelSystem", "KEYCODE_HEADSETHOOK action=" + act2);
                        // Any hook event, down or up, within 250 ms of the last accepted one is
                        // dropped; e.g. an up arriving 100 ms after its down is ignored, while a
                        // slower up only resets the timer.
                        if (System.currentTimeMillis() - clickTime < 250) {
                            return true;
                        }

                        clickTime = System.currentTimeMillis();
                        if (act2 == KeyEvent.ACTION_DOWN) {
                            if (playing) {
                                KeyEvent imediate = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
                                DeviceHelper.mainActivity.handleKeyEvent(imediate);
                                playing = false;
                            } else {
                                KeyEvent imediate = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
                                DeviceHelper.mainActivity.handleKeyEvent(imediate);
                                playing = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        AppLog.logVerbose("BridaVelSystem", "KEYCODE_MEDIA_PLAY_PAUSE action=" +act2+", Time=" + System.currentTimeMillis());

                        if(act2==KeyEvent.ACTION_DOWN){
                            clickTime = System.currentTimeMillis();
                        }else if(act2 == KeyEvent.ACTION_UP){
                            // A press held for 250 ms or more does nothing on release.
                            if ((System.currentTimeMillis()-clickTime)<250){
                                if (playing) {
                                    KeyEvent imediate = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
                                    DeviceHelper.mainActivity.handleKeyEvent(imediate);
                                    playing = false;
                                } else {
                                    KeyEvent imediate = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
                                    DeviceHelper.mainActivity.handleKeyEvent(imediate);
                                    playing = true;
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        AppLog.logVerbose("BridaVelSystem", "KEYCODE_MEDIA_PLAY action=" + act2);
                        if (act2 == KeyEvent.ACTION_DOWN) {
                            DeviceHelper.mainActivity.handleKeyEvent(event);
                            playing = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        AppLog.logVerbose("BridaVelSystem", "KEYCODE_MEDIA_STOP action=" + act2);
                        // Stop is forwarded only while the flag says playing, so repeated stops
                        // send a single event.
                        if (act2 == KeyEvent.ACTION_DOWN && playing) {
                            DeviceHelper.mainActivity.handleKeyEvent(event);
                            playing = false;
                        }
                        break;
                }
            }
        }

        return true;
    }
}

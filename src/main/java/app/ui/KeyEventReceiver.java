/*
 * Turns hardware key broadcasts from several device types into app actions, with the mode fixed at
 * construction choosing how each intent is read. Mode 0 clears the screen-off flag, mode 1 passes
 * the action to MainActivity.handleBroadcast, and mode 2 reads keyCode and operator extras. Mode 3
 * and the default mode match named PTT, SOS and channel actions. Push-to-talk is handed to the
 * main activity as a media play key for press and a media stop key for release. Channel steps
 * change the shared AppSettings index and current channel, then call selectChannel.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;

import app.settings.AppSettings;
import app.settings.ChannelControl;
import app.statusview.PocService;
import app.statusview.ScanStatusDisplay;
import app.util.AppUtils;
import device.hardware.DeviceHelper;

import java.util.UUID;

//핫 키
public final class KeyEventReceiver extends BroadcastReceiver {
    public final int mode;

    public KeyEventReceiver(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action;
        switch (this.mode) {
            case 0:
                // Only screen-on is acted on, clearing the flag; other actions in this mode are
                // ignored.
                if(intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                	AppSettings.screenOff = false;
                }

                return;
            case 1:
                action = intent.getAction();
                DeviceHelper.mainActivity.getClass();
                MainActivity.handleBroadcast(0, action);
                break;
            case 2:
                // A missing keyCode gives -1, which matches no case. A missing operator gives 1,
                // so a 1001 broadcast without it is handled as a release.
                int keyCode = intent.getIntExtra("keyCode", -1);
                int operator = intent.getIntExtra("operator", 1);

                switch(keyCode) {
                    case 1001: {
                        // Both key events use action 0 (ACTION_DOWN). Press and release differ
                        // only by key code: 126 is KEYCODE_MEDIA_PLAY and 86 is
                        // KEYCODE_MEDIA_STOP. A press goes through only when
                        // isPocAllowedInitiateCall(3) agrees. Neither goes through without a main
                        // activity.
                        if (DeviceHelper.mainActivity != null && operator == 0 && PocService.api.isPocAllowedInitiateCall(3)) {
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
                            DeviceHelper.mainActivity.handleKeyEvent(keyEvent);
                            // The call status is reported with false after a press and true after
                            // a release.
                            PocService.api.notifyPocCallStatus("flag", 0, false);
                        } else if (DeviceHelper.mainActivity != null && operator == 1) {
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
                            DeviceHelper.mainActivity.handleKeyEvent(event);
                            PocService.api.notifyPocCallStatus("flag", 0, true);
                        }

                        // This is logged for every 1001 broadcast, including one where neither
                        // branch ran.
                        AppLog.logInfo("EvdenorPOC", "wf-> PTT");
                        return;
                    }
                    case 1002: {
                        if (DeviceHelper.mainActivity != null && operator == 0) {
                            // Emergency starts only on operator 0, the press; a release does
                            // nothing.
                            MainActivity.triggerEmergency();
                        }


                        return;
                    }
                    // Key 1006 only logs; no channel is changed here. An operator other than 0 or
                    // 1 is logged with its value, then control leaves the switch and returns.
                    case 1006: {
                        if (DeviceHelper.mainActivity != null) {
                            if (operator == 0) {
                                AppLog.logInfo("EvdenorPOC", "wf-> channel down");
                                return;
                            }

                            if (operator == 1) {
                                AppLog.logInfo("EvdenorPOC", "wf-> channel up");
                                return;
                            }

                            AppLog.logInfo("EvdenorPOC", "wf-> channel operation = " + operator);
                        }

                    }
                }

                return;
            case 3:
                action = intent.getAction();
                // The action is logged before the null check, so a missing action prints as
                // "null".
                AppLog.logInfo("InricoS300", "action = " + action);
                if(action != null) {
                    // The two press names skip this block and reach the play key below. The two
                    // release names send the stop key, and the remaining names handle SOS and
                    // channel steps.
                    if(!action.equals("android.intent.action.PTT.down") && !action.equals("unipro.hotkey.ptt.down")) {
                        if(!action.equals("android.intent.action.PTT.up") && !action.equals("unipro.hotkey.ptt.up")) {
                            if(action.equals("android.intent.action.SOS.down")) {
                                if(DeviceHelper.mainActivity != null) {
                                    MainActivity.triggerEmergency();
                                }
                            }
                            else if(action.equals("android.intent.action.CHANNEL.prev")) {
                                // Stepping back lowers the index by one, e.g. 3 to 2. From 1 it
                                // wraps to channelCount when that is below 100, so with 5 channels
                                // 1 becomes 5. With no channels the index becomes 0.
                                if(AppSettings.channelIndex > 1) {
                                	AppSettings.channelIndex = AppSettings.channelIndex - 1;
                                }
                                else if(AppSettings.channelCount < 100) {
                                	AppSettings.channelIndex = AppSettings.channelCount;
                                }

                                // Index 0 means no channel is selected; the channels array is
                                // zero-based, so channel n is read at n - 1.
                                if(AppSettings.channelIndex > 0) {
                                	AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
                                    AppSettings.selectChannel(false);
                                }
                            }
                            else if(action.equals("android.intent.action.CHANNEL.next")) {
                                // Going forward from the last channel wraps to 1, so with 5
                                // channels, 5 becomes 1. With no channels the index stays 0.
                                if(AppSettings.channelIndex < AppSettings.channelCount) {
                                	AppSettings.channelIndex = AppSettings.channelIndex + 1;
                                }
                                else {
                                	AppSettings.channelIndex = AppSettings.channelCount > 0 ? 1 : 0;
                                }

                                if(AppSettings.channelIndex > 0) {
                                	AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
                                    AppSettings.selectChannel(false);
                                }
                            }
                        }
                        else {
                            // A release reaches the activity as KEYCODE_MEDIA_STOP, sent as a down
                            // action as in mode 2.
                            if(DeviceHelper.mainActivity != null) {
                                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
                                DeviceHelper.mainActivity.handleKeyEvent(event);
                            }
                        }

                        return;
                    }

                    // Reached only for the two press actions, which send KEYCODE_MEDIA_PLAY.
                    if(DeviceHelper.mainActivity != null) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
                        DeviceHelper.mainActivity.handleKeyEvent(event);
                    }
                }

                break;
            default:
                // The default mode recognises only the android.intent PTT and SOS names, and adds
                // knob and extra-key actions.
                action = intent.getAction();
                if(action != null) {
                    if(action.equals("android.intent.action.PTT.down")) {
                        if(DeviceHelper.mainActivity != null) {
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
                            DeviceHelper.mainActivity.handleKeyEvent(event);
                        }
                    }
                    else if(action.equals("android.intent.action.PTT.up")) {
                        if(DeviceHelper.mainActivity != null) {
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
                            DeviceHelper.mainActivity.handleKeyEvent(event);
                        }
                    }
                    else if(action.equals("android.intent.action.SOS.down")) {
                        if(DeviceHelper.mainActivity != null) {
                            MainActivity.triggerEmergency();
                        }
                    }
                    else if(action.equals("com.android.knob.add")) {
                        if(DeviceHelper.mainActivity == null) {
                            return;
                        }

                        // Turning the knob clears the flag that the short press uses as the
                        // scanning state, and switches the scan display off after the step.
                        AppUtils.enabled = false;
                        if(AppSettings.channelIndex < AppSettings.channelCount) {
                        	AppSettings.channelIndex = AppSettings.channelIndex + 1;
                        }
                        else {
                        	AppSettings.channelIndex = AppSettings.channelCount > 0 ? 1 : 0;
                        }

                        if(AppSettings.channelIndex > 0) {
                        	AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
                            AppSettings.selectChannel(false);
                        }

                        ScanStatusDisplay.setScanning(false);
                        // Listeners on statusEvents receive "ChannelUp" here and "ChannelDown" for
                        // the opposite turn.
                        BridaVelSystem.statusEvents.dispatchEvent(this, "ChannelUp");
                    }
                    else if(action.equals("com.android.knob.sub")) {
                        if(DeviceHelper.mainActivity == null) {
                            return;
                        }

                        AppUtils.enabled = false;
                        if(AppSettings.channelIndex > 1) {
                        	AppSettings.channelIndex = AppSettings.channelIndex - 1;
                        }
                        else if(AppSettings.channelCount < 100) {
                        	AppSettings.channelIndex = AppSettings.channelCount;
                        }

                        if(AppSettings.channelIndex > 0) {
                        	AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
                            AppSettings.selectChannel(false);
                        }

                        ScanStatusDisplay.setScanning(false);
                        BridaVelSystem.statusEvents.dispatchEvent(this, "ChannelDown");
                    }
                    else if(action.equals("com.android.extKey.three.longpress")) {
                        // A long press hangs up the current call only when a session, its call
                        // manager and an active current call all exist.
                        if(BridaVelSystem.session != null) {
                            if(BridaVelSystem.session.callManager != null) {
                                if(BridaVelSystem.session.callManager.currentCall != null) {
                                    if(BridaVelSystem.session.callManager.currentCall.active) {
                                        BridaVelSystem.hangUp(BridaVelSystem.session.callManager.currentCall.callId);
                                    }
                                }
                            }
                        }
                    }
                    else if(action.equals("com.android.extKey.three.shortpress")) {
                        if(DeviceHelper.mainActivity == null) {
                            return;
                        }

                        // While DeviceHelper.initialized is true the short press does nothing; the
                        // key-two branches below use the same gate.
                        if(DeviceHelper.initialized) {
                            return;
                        }

                        // This toggles scanning. If the selected group (the one selectGroup keeps)
                        // already equals this UUID, scanning stops and the current channel is
                        // reselected. Otherwise that UUID becomes the selected group, settings are
                        // saved, contacts refreshed, and scanning turned on.
                        if(UUID.fromString("00000000-0000-0000-0000-000000000000").equals(AppSettings.defaultGroup)) {
                            AppUtils.enabled = false;
                            AppSettings.selectChannel(false);
                        }
                        else {
                            BridaVelSystem.selectGroup(UUID.fromString("00000000-0000-0000-0000-000000000000"));
                            // The new group selection is saved before contacts are refreshed and
                            // "Scanning" is spoken.
                            AppSettings.saveSettings(DeviceHelper.applicationContext);

                            DeviceHelper.refreshContacts();
                            DeviceHelper.mainActivity.speak("Scanning");

                            AppUtils.enabled = true;
                        }

                        // The display follows the flag: off after scanning stops, on after it
                        // starts.
                        ScanStatusDisplay.setScanning(AppUtils.enabled);
                    }
                    else if(action.equals("com.android.extKey.two.longpress")) {
                        if 	(DeviceHelper.mainActivity != null){
                        	if (!DeviceHelper.initialized) {
                        		// A long press of key two goes to handleLongPress and a plain
                        		// press goes to handlePress.
                        		ChannelControl.handleLongPress();
                            }
                        }
                    }
                    else if(action.equals("com.android.extKey.two.down")) {
                        if 	(DeviceHelper.mainActivity != null){
                            if (!DeviceHelper.initialized) {
                                ChannelControl.handlePress();
                            }
                        }
                    }
                }
        }
    }
}

/*
 * One receiver class with two behaviours, chosen by the constructor. In mode 0, used by
 * LedDisplayHelper, it follows the LED options menu and the rotary knob. Each knob step moves
 * LedDisplayHelper.selectedIndex to the next or previous non-empty entry of
 * AppSettings.deviceChannels, wrapping at either end, then saves that channel as current and shows
 * it on the LED display. Mode 1 keeps a FleetDatabase in owner and looks only at the intent's data
 * URI.
 */
package app.statusview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import app.settings.AppSettings;
import app.ui.DeferredAction2;
import app.ui.FleetDatabase;
import device.hardware.DeviceHelper;

// Broadcast receiver for PTT knob events (controls rotary knob channel selection)
public final class PttKnobReceiver extends BroadcastReceiver {
    public final int mode;
    /**
     * In mode 0, groupId and owner hold the last option id and key seen. They persist between
     * intents, so an intent that lacks one extra reuses the earlier value.
     */
    public Object groupId;
    public Object owner;

    public PttKnobReceiver() {
        this.mode = 0;
    }

    public PttKnobReceiver(final FleetDatabase fleetDatabase) {
        this.mode = 1;
        this.owner = fleetDatabase;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (this.mode == 0) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.mcx.intent.action.PTT_LED_OPTIONS_INFO")) {
                    if (intent.hasExtra("msi.intent.extra.option.id")) {
                        this.groupId = intent.getStringExtra("msi.intent.extra.option.id");
                    }
                    if (intent.hasExtra("msi.intent.extra.key")) {
                        owner = intent.getStringExtra("msi.intent.extra.key");
                    }
                    // Only the Groups_ID entry pressed with the SELECT key shows the current
                    // channel, with SELECTED as its second line. A knob step shows a blank second
                    // line instead.
                    if (groupId != null && ((String) groupId).equals("Groups_ID") && "SELECT".equalsIgnoreCase((String) owner)) {
                        LedDisplayHelper.showMessage(DeviceHelper.mainActivity, "Ch" + LedDisplayHelper.selectedIndex, AppSettings.currentChannel, "SELECTED");
                    }
                } else if (action.equals("com.syronia.intent.action.ROTARY_KNOB")) {
                    // The knob direction comes from the key code of the KeyEvent carried in this
                    // extra.
                    final KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                    final int keyCode = keyEvent.getKeyCode();
                    if (keyCode == 139) {
                        // Next non-empty group, wrapping around to the start
                        int next = -1;
                        // The scan starts one past the selection, so a selectedIndex of -1 scans
                        // from index 0. With {"A", "", "C", ""} and selectedIndex 2, this loop
                        // finds nothing and the wrap loop picks 0.
                        for (int i = LedDisplayHelper.selectedIndex + 1; i < AppSettings.deviceChannels.length; ++i) {
                            // Only exactly empty strings are skipped, so a whitespace-only name
                            // counts here, though initialize leaves it out.
                            if (!AppSettings.deviceChannels[i].equals("")) {
                                next = i;
                                break;
                            }
                        }
                        int target;
                        if ((target = next) == -1) {
                            for (int j = 0; j < LedDisplayHelper.selectedIndex; ++j) {
                                if (!AppSettings.deviceChannels[j].equals("")) {
                                    target = j;
                                    break;
                                }
                            }
                        }
                        // -1 means no other non-empty entry exists; the selection then stays, and
                        // nothing is saved or shown.
                        if (target != -1) {
                            LedDisplayHelper.selectedIndex = target;
                            AppSettings.currentChannel = AppSettings.deviceChannels[LedDisplayHelper.selectedIndex];
                            AppSettings.saveChannels(false);
                            LedDisplayHelper.showMessage(DeviceHelper.mainActivity, "Ch" + LedDisplayHelper.selectedIndex, AppSettings.currentChannel, "");
                        }
                    } else if (keyCode == 140) {
                        // Previous non-empty group, wrapping around to the end
                        int previous = -1;
                        for (int k = LedDisplayHelper.selectedIndex - 1; k >= 0; --k) {
                            if (!AppSettings.deviceChannels[k].equals("")) {
                                previous = k;
                                break;
                            }
                        }
                        int target;
                        if ((target = previous) == -1) {
                            // Wraps from the end down to just above the selection. With {"A", "",
                            // "C", ""} and selectedIndex 0, it checks index 3 and then picks 2.
                            for (int l = AppSettings.deviceChannels.length - 1; l > LedDisplayHelper.selectedIndex; --l) {
                                if (!AppSettings.deviceChannels[l].equals("")) {
                                    target = l;
                                    break;
                                }
                            }
                        }
                        if (target != -1) {
                            LedDisplayHelper.selectedIndex = target;
                            AppSettings.currentChannel = AppSettings.deviceChannels[LedDisplayHelper.selectedIndex];
                            AppSettings.saveChannels(false);
                            LedDisplayHelper.showMessage(DeviceHelper.mainActivity, "Ch" + LedDisplayHelper.selectedIndex, AppSettings.currentChannel, "");
                        }
                    }
                }
            }
        } else {
            // Mode 1 takes the scheme-specific part of the data URI, which is null when the intent
            // carries no data.
            final Uri data = intent.getData();
            final String schemeSpecificPart = data != null ? data.getSchemeSpecificPart() : null;
            if ("com.google.android.gms".equals(schemeSpecificPart)) {
                ((DeferredAction2) ((FleetDatabase) this.owner).helper).getClass();
                throw null;
            }
        }
    }
}

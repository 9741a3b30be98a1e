/*
 * Turns Sonim key broadcasts into app actions: PTT down and up become media play and stop key
 * presses passed to the main activity, SOS down starts an emergency, and the yellow key toggles
 * the PTT lock. For PTT down, PTT up and SOS down, the first broadcast fills an empty AppSettings
 * field, and later broadcasts are acted on only while that field holds the same action.
 */
package com.bridavel.thirdparty;

import device.hardware.DeviceHelper;

import app.settings.AppSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bridavel.MainActivity;

public class SonimKeyReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent i) {
        
		String a = i.getAction();
		if ((a != null) && (a.equals("com.sonim.intent.action.PTT_KEY_DOWN"))) {
		    if(AppSettings.pttDownAction.equals("")) AppSettings.pttDownAction = a;
		    // If the stored action holds a different string, the broadcast is dropped here.
		    if(!AppSettings.pttDownAction.equals(a)) return;
			if ( (DeviceHelper.mainActivity != null) && !AppSettings.pttLocked ) {
				KeyEvent evt = new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY );
				DeviceHelper.mainActivity.handleKeyEvent(evt);
			}
		}
		else if ( (a != null) && (a.equals("com.sonim.intent.action.PTT_KEY_UP")) ) {
        	if(AppSettings.pttUpAction.equals("")) AppSettings.pttUpAction = a;
        	if(!AppSettings.pttUpAction.equals(a)) return;
            if ( (DeviceHelper.mainActivity != null) && !AppSettings.pttLocked ) {
                // Release is sent as a press of MEDIA_STOP, not as a key-up of MEDIA_PLAY.
                KeyEvent evt = new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP );
                DeviceHelper.mainActivity.handleKeyEvent(evt);
            }
		}
		else if ( (a != null) && (a.equals("com.sonim.intent.action.SOS_KEY_DOWN")) ) {
        	if(AppSettings.sosDownAction.equals("")) AppSettings.sosDownAction = a;
        	if(!AppSettings.sosDownAction.equals(a)) return;
            // SOS is not blocked by pttLocked.
            if ( (DeviceHelper.mainActivity != null) ) {
                MainActivity.triggerEmergency();
            }
		}
		else if ( (a != null) && (a.equals("com.sonim.intent.action.YELLOW_KEY_DOWN")) ) {
			// The mode name is compared without regard to case.
			if (AppSettings.pttKeyMode.equalsIgnoreCase("LOCKPTT")) {
                AppSettings.pttLocked = !AppSettings.pttLocked;
			}
		}
	}
}

/*
 * Turns vendor-specific Bluetooth headset events into push-to-talk keys. A TALK press becomes a
 * media-play key event and a TALK release a media-stop key event, both passed to
 * BridaVelSystem.handleKeyEvent, while SOS events are parsed but do nothing.
 */
package com.bridavel;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class BluetoothDKPTTReceiver extends BroadcastReceiver {
	
	private static final String TAG = "BluetoothDKPTTReceiver";
	private static final boolean DEBUG = false;

	private static final String TALK_COMMAND = "TALK";
	private static final String SOS_COMMAND = "SOS";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(intent.getAction())) {
			String command = null;
			int actionValue = -1;
			Bundle extraData = intent.getExtras();

			try {
				// The arguments must hold a String command first and an Integer value second;
				// missing extras or other types throw, the catch swallows it, and the event is
				// dropped.
				Object[] args = (Object[]) extraData.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
				command = (String) args[0];
				actionValue = (Integer) args[1];
				if(command.equals(TALK_COMMAND)){
					// Value 1 means pressed and 0 released; any other value, such as 2, matches
					// neither branch.
					if(actionValue==1){
						KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0, 0);
						BridaVelSystem.handleKeyEvent(event, true);
					} else if(actionValue==0){
						KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0, 0);
						BridaVelSystem.handleKeyEvent(event, true);
						
					}
				}else if(command.equals(SOS_COMMAND)){
					// SOS events from the headset are currently ignored
					if(actionValue==1){
						
					} else {
						
					}
				}
			}   catch(Exception e){
				
			}   
		}
	}

}

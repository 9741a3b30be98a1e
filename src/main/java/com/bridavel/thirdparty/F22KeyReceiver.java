/*
 * Maps hardware key broadcasts to app actions. PTT down and up become media-play and media-stop
 * key events for the main activity, SOS down triggers an emergency, and channel up or down steps
 * through the channel list and reselects. PTT actions match case-sensitively, the others ignore
 * case.
 */
package com.bridavel.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.settings.AppSettings;

import com.bridavel.MainActivity;

import device.hardware.DeviceHelper;

public class F22KeyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("android.intent.action.PTT.down")) {
			// PTT is dropped when no main activity is set or PTT is locked; channel changes check
			// neither.
			if (DeviceHelper.mainActivity != null && !AppSettings.pttLocked) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_MEDIA_PLAY);
				DeviceHelper.mainActivity.handleKeyEvent(event);
			}
		} else if (action != null && action.equals("android.intent.action.PTT.up")) {
			if (DeviceHelper.mainActivity != null && !AppSettings.pttLocked) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_MEDIA_STOP);
				DeviceHelper.mainActivity.handleKeyEvent(event);
			}
		} else if (action != null
				&& action.equalsIgnoreCase("android.intent.action.SOS.down")) {
			if (DeviceHelper.mainActivity != null) {
				MainActivity.triggerEmergency();
			}
		} else if (action != null
				&& (action
						.equalsIgnoreCase("android.intent.action.CHANNELUP.down") || action
							.equalsIgnoreCase("android.intent.action.CHANNELUP"))) {
			// channelIndex is one-based, with 0 meaning none; it stops at channels.length, so with
			// 3 channels an index of 3 stays 3 and channels[2] is reselected.
			if (AppSettings.channelIndex < AppSettings.channels.length) {
				AppSettings.channelIndex++;
			}
			if (AppSettings.channelIndex > 0) {
				AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
				AppSettings.selectChannel(false);
			}

		} else if (action != null
				&& (action
						.equalsIgnoreCase("android.intent.action.CHANNELDOWN.down") || action
							.equalsIgnoreCase("android.intent.action.CHANNELDOWN"))) {

			// The index never drops below 1: from 1 it stays and channels[0] is reselected, while
			// 0 stays 0 and nothing is selected.
			if (AppSettings.channelIndex > 1) {
				AppSettings.channelIndex--;
			}
			if (AppSettings.channelIndex > 0) {
				AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
				AppSettings.selectChannel(false);
			}
		}

	}
}

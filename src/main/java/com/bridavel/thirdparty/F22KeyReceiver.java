package com.bridavel.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bridavel.MainActivity;
import com.bridavel.Tools.ActivityHolder;
import com.bridavel.settings.ClientSettings;

public class F22KeyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("android.intent.action.PTT.down")) {
			if (ActivityHolder.currentActivity != null && !ClientSettings.pttBlocked) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_MEDIA_PLAY);
				((MainActivity) ActivityHolder.currentActivity).onPttKeyEvent(event);
			}
		} else if (action != null && action.equals("android.intent.action.PTT.up")) {
			if (ActivityHolder.currentActivity != null && !ClientSettings.pttBlocked) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_MEDIA_STOP);
				((MainActivity) ActivityHolder.currentActivity).onPttKeyEvent(event);
			}
		} else if (action != null
				&& action.equalsIgnoreCase("android.intent.action.SOS.down")) {
			if (ActivityHolder.currentActivity != null) {
				((MainActivity) ActivityHolder.currentActivity).onSosPressed();
			}
		} else if (action != null
				&& (action
						.equalsIgnoreCase("android.intent.action.CHANNELUP.down") || action
							.equalsIgnoreCase("android.intent.action.CHANNELUP"))) {
			if (ClientSettings.channelIndex < ClientSettings.channels.length - 1) {
				ClientSettings.channelIndex++;
			}
			ClientSettings.currentChannel = ClientSettings.channels[ClientSettings.channelIndex - 1];
			ClientSettings.applySettings(false);

		} else if (action != null
				&& (action
						.equalsIgnoreCase("android.intent.action.CHANNELDOWN.down") || action
							.equalsIgnoreCase("android.intent.action.CHANNELDOWN"))) {

			if (ClientSettings.channelIndex > 1) {
				ClientSettings.channelIndex--;
			}
			ClientSettings.currentChannel = ClientSettings.channels[ClientSettings.channelIndex - 1];
			ClientSettings.applySettings(false);
		}

	}
}

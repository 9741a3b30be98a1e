package com.bridavel.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.DeferredAction;

import device.hardware.DeviceHelper;

/**
 * Key broadcasts of DFL devices (registered through NotificationHelper.registerKeyReceiver). The
 * action is kept and DeferredAction 6 hands it to MainActivity.handleKey on the UI thread; a key
 * that arrives while one is still pending is dropped.
 */
public class DFLKeyReceiver extends BroadcastReceiver {
	public static volatile boolean keyPending;
	public static volatile String action = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String received = intent.getAction();
		if (received == null || keyPending || DeviceHelper.mainActivity == null) {
			return;
		}
		action = received;
		keyPending = true;
		DeviceHelper.mainActivity.uiHandler.post(new DeferredAction(6));
	}
}

/*
 * Runs one job against the main activity, chosen by kind. The jobs are a failure toast, a state
 * restore, bringing the app to front and recreating it while applying pending settings, and
 * switching to the settings tab.
 */
package app.ui;

import android.app.Activity;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;

import app.settings.AppSettings;
import app.settings.SettingsJson;
import device.hardware.DeviceHelper;
import device.util.DeviceUtils;

/**
 * Values of kind other than 0 to 2 select the settings tab switch.
 */
public final class MainActivityTask implements Runnable {
	public final int kind;
	public final MainActivity activity;

	public MainActivityTask(MainActivity mainActivity, int k) {
		kind = k;
		activity = mainActivity;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			MainActivity local = activity;
			DeviceHelper.showStyledToast(local, local.getResources().getString(R.string.operation_failed), 0);
			break;
		}

		case 1: {
			activity.restoreState();
			break;
		}

		case 2: {
			DeviceHelper.bringAppToFront();
			Activity a = DeviceHelper.mainActivity;
			if (a != null) {
				// Recreates the activity held by DeviceHelper, which need not be the activity
				// field.
				a.recreate();
			}
			// settingsChanged is cleared before settings are prepared and refreshed, so each
			// change is applied once.
			if (SettingsJson.settingsChanged) {
				SettingsJson.settingsChanged = false;
				activity.prepareSettings();
				BridaVelSystem.refreshSettings(activity);
			}
			break;
		}

		default:
			// Switches tabs only while the activity is resumed and DeviceUtils.hasFlag(19, ...)
			// holds for the session's lastPingTime. With no session, nothing changes.
			if (MainActivity.resumed) {
				boolean priviledged = false;
				if (BridaVelSystem.session != null && DeviceUtils.hasFlag(19, BridaVelSystem.session.lastPingTime)) {
					priviledged = true;
				}
				if (priviledged) {
					activity.tabHost.setCurrentTabByTag("settings");
				}
			}
			break;
		}
	}
}

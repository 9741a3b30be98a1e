/*
 * Handles battery, Bluetooth and storage-mount broadcasts, with kind choosing the handling and
 * target holding the object it drives: the MainActivity, a PttDetector or a StorageMonitor.
 * Battery handling keeps its last level, last reported level and last status in static AppSettings
 * fields. Those fields carry state from one broadcast to the next, both for low-battery warnings
 * and for deciding when to report through notifyBattery.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.client.audiovideo.SoundManager;

import app.settings.AppSettings;
import ble.PttDetector;
import ble.SppConnection;
import device.hardware.DeviceHelper;
import maptiles.StorageMonitor;

// BroadcastReceiver for battery, Bluetooth and media-mount broadcasts, selected by kind.
public final class DeviceStateReceiver extends BroadcastReceiver {
	/**
	 * 0 handles battery, 1 Bluetooth and any other value media mounts. The receiver must be
	 * registered for the matching actions.
	 */
	public final int kind;
	public final Object target;

	public DeviceStateReceiver(Object target2, int k) {
		super();
		kind = k;
		target = target2;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (kind) {
		case 0: {
			// Status 2 is BatteryManager.BATTERY_STATUS_CHARGING.
			int batteryStatus = intent.getIntExtra("status", -1);
			int capacity = intent.getIntExtra("scale", -1);
			int level = intent.getIntExtra("level", -1);
			// Level as a truncated whole percent of scale. For example, level 45 of scale 50 gives
			// 90.
			int threePercentValue = (int) ((float) level / capacity * 100.0f);
			// The low-battery warning fires only when the percentage changes. It therefore repeats
			// at each drop while below lowBatteryLevel and not charging.
			if (threePercentValue != AppSettings.batteryLevel) {
				AppSettings.batteryLevel = threePercentValue;
				if (batteryStatus != 2) {
					boolean flag = false;
					if (threePercentValue < AppSettings.lowBatteryLevel) {
						flag = true;
					}
					if (flag) {
						MainActivity activity = (MainActivity) target;
						DeviceHelper.showToast(activity, activity.getResources().getString(R.string.battery_low), 1);
						String lowBatteryAlert = AppSettings.lowBatteryAnnouncement;
						// A non-blank announcement is spoken. Otherwise notification sound 13
						// plays.
						if (lowBatteryAlert != null && !lowBatteryAlert.trim().equals("")) {
							activity.speak(AppSettings.lowBatteryAnnouncement);
						} else {
							SoundManager.playNotification(13);
						}
					}
				}
			}
			// A report is sent when the percentage has moved by at least reportDelta since the
			// last report, or the status differs from the previous broadcast. With a delta of 5,
			// going from 80 to 75 reports, but 80 to 76 does not.
			if (AppSettings.reportEnabled && (Math.abs(threePercentValue - AppSettings.lastReported) >= AppSettings.reportDelta || AppSettings.lastStatus != batteryStatus)) {
				AppSettings.lastReported = threePercentValue;
				BridaVelSystem.notifyBattery(threePercentValue, batteryStatus == 2);
			}
			// lastStatus is updated on every broadcast, after the check above has read it.
			AppSettings.lastStatus = batteryStatus;
			break;
		}

		case 1: {
			String stringExtra = intent.getAction();
			if (!stringExtra.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
				if (stringExtra.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
					int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
					// Headset state 2 (connected) sets running and state 0 (disconnected) clears
					// it, and each then calls startDetection. Other states do nothing.
					if (state != 0) {
						if (state == 2) {
							((PttDetector) target).running = true;
							((PttDetector) target).startDetection();
						}
					} else {
						((PttDetector) target).running = false;
						((PttDetector) target).startDetection();
					}
				} else if (stringExtra.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
					intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
				} else if (stringExtra.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
					int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
					// Only adapter states 12 (on) and 10 (off) are handled. Power-on
					// re-initialises Bluetooth, restores an active PTT state and restarts
					// detection. Power-off drops the SPP link before the manager shuts down.
					if (state != 10) {
						if (state == 12) {
							AppLog.logInfo("BluetoothConnector", "BT power on");
							PttDetector.manager.initBluetooth();
							if (PttDetector.active) {
								PttDetector.setPttActive(true);
							}
							((PttDetector) target).startDetection();
						}
					} else {
						AppLog.logInfo("BluetoothConnector", "BT power off");
						SppConnection connection = PttDetector.listener;
						connection.getClass();
						connection.disconnect();
						PttDetector.manager.shutdown();
					}
				}
			}
			break;
		}

		default: {
			String action = intent.getAction();
			if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
				((StorageMonitor) target).onMounted();
			} else if ("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
				((StorageMonitor) target).onUnmounted();
			}
			break;
		}

		}
	}
}

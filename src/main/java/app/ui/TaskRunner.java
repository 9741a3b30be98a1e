package app.ui;

import java.util.TimerTask;

import ble.BleAccessoryManager;
import com.bridavel.client.audiovideo.SoundManager;
import device.hardware.DeviceHelper;

/**
 * Timer ticks of the audio and Bluetooth code. kind 3: beacon batch rollover once the batch is
 * older than BleAccessoryManager.scanPeriod seconds; 4: wakes the screen during a wildcard BLE scan;
 * 6: Bluetooth headset poll; 7: audio routing refresh; 8: deferred playback stop (the requested
 * play state is applied again).
 */
public final class TaskRunner extends TimerTask
{
	public final int kind;

	public TaskRunner(int kind)
	{
		this.kind = kind;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case 3:
			{
				long age = System.currentTimeMillis() - BleAccessoryManager.batchStartTime;
				if (age >= BleAccessoryManager.scanPeriod * 1000L)
				{
					BleAccessoryManager.resetBeaconBatch();
				}
				break;
			}
			case 4:
				DeviceHelper.pulseWakeLock();
				break;
			case 6:
				SoundManager.pollBluetoothHeadset();
				break;
			case 7:
				SoundManager.updateAudioMode(true);
				SoundManager.updateSpeakerphone(true);
				break;
			case 8:
				SoundManager.reapplyPlayState();
				break;
			default:
				break;
		}
	}
}

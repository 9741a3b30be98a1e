package app.ui;

import android.content.Context;
import android.content.Intent;

import com.bridavel.BridaVelService;
import device.hardware.DeviceHelper;

/**
 * Ends the application (main menu "exit"): notifications are removed, the background service is
 * stopped and the main screen closed.
 */
public final class AppTerminator
{
	private AppTerminator()
	{
	}

	public static void stop()
	{
		NotificationHelper2.cancelAll();
		Context context = DeviceHelper.applicationContext;
		if (context != null)
		{
			context.stopService(new Intent(context, BridaVelService.class));
		}
		if (DeviceHelper.mainActivity != null)
		{
			DeviceHelper.mainActivity.finish();
		}
	}
}

/*
 * Builds and sets up notification channels and registers broadcast receivers through static
 * one-call wrappers. Channel ids are string literals that must match between creation and use. For
 * example, createDefaultChannel and setDefaultChannelId share "Notification_Channel_01", and
 * createLedNotificationBuilder posts to the channel createLedChannel makes.
 */
package app.ui;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.bridavel.MainActivity;
import com.bridavel.thirdparty.DFLKeyReceiver;

public abstract class NotificationHelper
{
	public static Notification.Builder createLedNotificationBuilder(Context context)
    {
        // Notifications built here post to this id, so the channel from createLedChannel must be
        // registered first or they are not shown.
        return new Notification.Builder(context, "led_notification_channel");
    }

	public static NotificationChannel createLedChannel()
	{
		return new NotificationChannel("led_notification_channel", "led_notification", 3);
	}

    public static void setChannelDescription(NotificationChannel channel)
    {
    	channel.setDescription("channel description");
    }

    public static void enableLights(NotificationChannel channel)
    {
    	channel.enableLights(true);
    }

	public static NotificationChannel createRxChannel()
	{
		// The rx and tx channels share the display name "123" but have distinct ids.
		return new NotificationChannel("channel_rx", "123", 3);
	}

	public static void setRedLight(NotificationChannel channel)
	{
		// The colour is ARGB: full alpha with red only, while setGreenLight uses green only.
		channel.setLightColor(0xffff0000);
	}

    public static void setGreenLight(NotificationChannel channel)
    {
    	channel.setLightColor(0xff00ff00);
	}

	public static NotificationChannel createTxChannel()
	{
		return new NotificationChannel("channel_tx", "123", 3);
	}

	public static void setLaunchOnDisplay(ActivityOptions options)
	{
		options.setLaunchDisplayId(1);
	}

	public static NotificationChannel createDefaultChannel()
	{
		return new NotificationChannel("Notification_Channel_01", "Notification Channel", 2);
	}

	public static void setDefaultChannelId(Notification.Builder buildy)
	{
		buildy.setChannelId("Notification_Channel_01");
	}

	public static void clearSound(NotificationChannel channel)
	{
		channel.setSound(null, null);
	}

	/**
	 * Returns null if no channel with this id has been created yet.
	 */
	public static NotificationChannel getGmsChannel(NotificationManager notificationManager)
	{
		return notificationManager.getNotificationChannel("com.google.android.gms.availability");
	}

	public static NotificationChannel createGmsChannel(String channelName)
	{
		return new NotificationChannel("com.google.android.gms.availability", channelName, 4);
	}

	public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
        // The flag is 2 here and 4 in the two MainActivity variants below, each passed as given.
        context.registerReceiver(receiver, filter, 2);
    }

	public static void registerMainReceiver(MainActivity activity, KeyEventReceiver receiver, IntentFilter filter)
	{
		activity.registerReceiver(receiver, filter, 4);
	}

	public static void registerKeyReceiver(MainActivity activity, DFLKeyReceiver receiver, IntentFilter filter)
	{
		activity.registerReceiver(receiver, filter, 4);
	}
}

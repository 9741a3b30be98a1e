/*
 * Runnable that updates a call's record in the activity's database, with the action chosen by
 * kind. Kind 0 records a stop time. Any other kind sets the call's state to 4 and posts
 * notification 1002 carrying the owner id and display name.
 */
package app.ui;

import android.os.Bundle;

import com.bridavel.MainActivity;
import app.events.CallEvent;

public final class DeviceStatusTask implements Runnable
{
	public final int kind;
	public final MainActivity activity;
	public final CallEvent event;
	
	public DeviceStatusTask(MainActivity mainActivity, CallEvent client, int kind)
	{
		this.kind = kind;
		this.activity = mainActivity;
		this.event = client;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case 0:
			{
				FleetDatabase device = activity.database;
				CallEvent callEvent = event;
				// The stop time is the wall-clock milliseconds at the moment run executes, stored
				// under code 12.
				device.setStopTime(callEvent.call.callId, 12, System.currentTimeMillis());
			
				break;
			}
			default:
			{
				activity.database.setEstate(event.call.callId, 4);
				Bundle bund = new Bundle();
				bund.putString("deviceid", event.call.ownerId.toString());
				bund.putString("username", event.call.displayName);
			
				NotificationHelper2.showNotification(1002, "", event.call.displayName, bund);
				break;
			}
		}
	}
}

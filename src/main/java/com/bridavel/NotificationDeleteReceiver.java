package com.bridavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.NotificationHelper2;

/**
 * Delete intent of the notifications: when the user dismisses the merged missed-call (1002) or
 * message (1004) notification, its queue is emptied, so the next one starts a new list.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int type = intent.getIntExtra("notifytype", 0);
		if (type == 1002)
		{
			NotificationHelper2.callQueue.clear();
		}
		else if (type == 1004)
		{
			NotificationHelper2.messageQueue.clear();
		}
	}
}

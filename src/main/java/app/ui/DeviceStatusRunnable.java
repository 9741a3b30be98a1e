/*
 * Updates a call's state in the activity's database by kind. Kind 0 sets state 2. Any other kind
 * sets state 4 and posts the missed-call notification 1002 for the call's owner.
 */
package app.ui;

import android.os.Bundle;

import com.bridavel.MainActivity;

import app.events.CallEndedEvent;

public final class DeviceStatusRunnable implements Runnable {

	public final MainActivity activity;
	public final CallEndedEvent pending;

	public DeviceStatusRunnable(MainActivity activity, CallEndedEvent pending, int kind) {
		this.kind = kind;
        this.activity = activity;
		this.pending = pending;
	}

    public final int kind;

    @Override
	public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.database.setEstate(this.pending.call.callId, 2);
                break;

            default:
                FleetDatabase host = this.activity.database;
                CallEndedEvent event = this.pending;
                host.setEstate(event.call.callId, 4);
                Bundle bundle = new Bundle();
                // deviceid and username are the keys showNotification reads for 1002 to merge
                // repeat callers and list their names.
                bundle.putString("deviceid", event.call.ownerId.toString());
                bundle.putString("username", event.call.displayName);
                NotificationHelper2.showNotification(1002, "", event.call.displayName, bundle);
                break;
        }
	}
}

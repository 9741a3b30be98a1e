/*
 * Handles clicks on login-screen dialogs; the holder's target is cast to LoginActivity and its
 * payload to ConnectionState. Kind 0 closes the progress dialog, then either asks the session for
 * status or closes the client. Any other kind closes the progress dialog if there is one and
 * starts the automatic update with the payload.
 */
package app.ui;

import android.content.DialogInterface;

import app.ui2.ProgressDialog2;
import com.bridavel.BridaVelSystem;
import com.bridavel.LoginActivity;
import device.hardware.DeviceHelper;
import app.events.ConnectionState;
import fleet.dispatch.EventTask;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
	public final int kind;
	public final EventTask dialogHolder;
	
	public DialogClickHandler(EventTask dialogHolder, int kind)
	{
		this.kind = kind;
		this.dialogHolder = dialogHolder;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int arg1)
	{
		switch (kind)
		{
			case 0:
			{
				LoginActivity loginActivity = (LoginActivity) dialogHolder.target;
					
		    	// The progress dialog may be null, so it is checked before dismiss.
		    	if (loginActivity.progressDialog != null)
		    	{
		    		loginActivity.progressDialog.dismiss();
		    	}
		    	// A declined newer version goes on with the login; otherwise the client is
		    	// stopped.
		    	if (((ConnectionState) dialogHolder.payload).connected)
		    	{
		    		// With no session nothing is requested, and the client stays open.
		    		if (BridaVelSystem.session != null)
		    		{
		    			BridaVelSystem.session.requestStatus();
		    		}
		    	}
		    	else
		    	{
		    		BridaVelSystem.closeClient();
		    	}
	            break;
			}
			default:
			{
				EventTask dialogHolderShadow = dialogHolder;
				LoginActivity loginActivity = (LoginActivity) dialogHolderShadow.target;
				ProgressDialog2 progressDialog2 = loginActivity.progressDialog;
				// Both branches start the update with the same payload; only the dismiss depends
				// on whether a progress dialog exists.
				if (progressDialog2 != null)
				{
					progressDialog2.dismiss();
					ConnectionState downloadForegroundTask = (ConnectionState) dialogHolderShadow.payload;
					DeviceHelper.startAutoUpdate(loginActivity, downloadForegroundTask);
				}
				else
				{
					ConnectionState downloadForegroundTask = (ConnectionState) dialogHolderShadow.payload;
					DeviceHelper.startAutoUpdate(loginActivity, downloadForegroundTask);
				}
			}
		}
	}
}

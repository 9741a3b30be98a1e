/*
 * When a dialog is cancelled, removes the activity from login events, closes the client and
 * cancels all notifications, in that order.
 */
package app.ui;

import android.content.DialogInterface;

import com.bridavel.BridaVelSystem;
import com.bridavel.LoginActivity;

public final class LoginCancelListener implements DialogInterface.OnCancelListener
{
	public final LoginActivity activity;
	
	public LoginCancelListener(LoginActivity loginActivity)
	{
		this.activity = loginActivity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		BridaVelSystem.loginEvents.removeListener(activity);
		BridaVelSystem.closeClient();
		NotificationHelper2.cancelAll();
	}
}

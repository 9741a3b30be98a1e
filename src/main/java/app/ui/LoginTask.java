/*
 * Runnable for the login screen, with the action chosen by kind. Kind 0 saves the user id, closes
 * the progress dialog, opens MainActivity and finishes the login screen. Any other kind shows the
 * reconnected toast.
 */
package app.ui;

import android.content.Intent;

import app.settings.AppSettings;
import com.bridavel.LoginActivity;
import com.bridavel.MainActivity;
import com.bridavel.R;
import device.hardware.DeviceHelper;

public final class LoginTask implements Runnable
{
	public final int kind;
	public final LoginActivity activity;
	
	public LoginTask(LoginActivity loginActivity, int kind)
	{
		this.kind = kind;
		this.activity = loginActivity;
	}

	@Override
	public void run()
	{
    	LoginActivity loginActivity = activity;
		switch (kind)
		{
			case 0:
			{
				AppSettings.saveLastUserId(loginActivity.getApplicationContext(), loginActivity.userId);
	        	loginActivity.progressDialog.dismiss();
	       	
	        	Intent intnt = new Intent(loginActivity, MainActivity.class);
	        	loginActivity.startActivity(intnt);
	        	// Finishing after startActivity means back from MainActivity does not return to
	        	// the login screen.
	        	loginActivity.finish();
				break;
			}
			default:
			{
	            DeviceHelper.showStyledToast(loginActivity, loginActivity.getResources().getString(R.string.be2ReConnected), 0);
	            break;
			}
		}
	}
}

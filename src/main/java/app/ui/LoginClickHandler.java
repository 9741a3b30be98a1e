/*
 * Handles three login-screen buttons by kind. Kind 0 checks server, identifier and user name, then
 * saves the entry and moves a photo taken under id 0 to the new user id. It then shows progress
 * and starts the login. Kind 1 opens TakePhoto unless DeviceHelper.isStRoipDevice() is true. Any
 * other kind shows a popup of known user names.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui2.ItemHolder;
import com.bridavel.BridaVelSystem;
import com.bridavel.LoginActivity;
import com.bridavel.R;
import com.bridavel.TakePhoto;
import device.hardware.DeviceHelper;
import app.installer.ApkInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public final class LoginClickHandler implements View.OnClickListener
{
	public final int kind;
	public final LoginActivity activity;
	
	public LoginClickHandler(LoginActivity loginActivity, int kind)
	{
		this.kind = kind;
		this.activity = loginActivity;
	}

	@Override
	public void onClick(View view)
	{
		LoginActivity loginActivity = activity;
		
		switch (kind)
		{
			case 0:
			{
				// The checks run in order and stop at the first failure, each with its own toast.
				if (!loginActivity.isServerSelected())
				{
					DeviceHelper.showStyledToast((Activity) loginActivity.rootLayout.getContext(), loginActivity.getResources().getString(R.string.p2kChooseServer), 0);
				}
				else if (loginActivity.identifierEdit.getText().toString().trim().equals(""))
				{
					DeviceHelper.showStyledToast((Activity) loginActivity.rootLayout.getContext(), loginActivity.getResources().getString(R.string.p2kTypeIndentifier), 0);
				}
				else
				{
					// With no saved names there is no popup to set the tag, so the typed text is
					// copied into it.
					if (loginActivity.userNames.size() == 0)
					{
						loginActivity.userNameEdit.setTag(loginActivity.userNameEdit.getText().toString());
					}
					
					// Every space is removed, not just trimmed, so " John Doe " becomes "JohnDoe".
					String username = loginActivity.userNameEdit.getTag().toString().trim().replace(" ", "");
					if (username.equals(""))
					{
						DeviceHelper.showStyledToast((Activity) loginActivity.rootLayout.getContext(), loginActivity.getResources().getString(R.string.p2kTypeUserName), 0);
					}
					else
					{
						loginActivity.userNameEdit.setTag(username);
						
						loginActivity.userStore.loadUsers();
						// Appends a blank entry with id 0 before the entry at selectedIndex is
						// read. If selectedIndex equals the number of loaded users, this blank
						// entry is the one filled in and saved.
						SelectedItem newSelectedItem = new SelectedItem(0, null, null, null, null, UUID.randomUUID(),null, false);
						ArrayList<SelectedItem> itemList = (ArrayList<SelectedItem>) loginActivity.userStore.primary;
						itemList.add(newSelectedItem);

						SelectedItem currentItem = ((ArrayList<SelectedItem>) loginActivity.userStore.primary).get(loginActivity.selectedIndex);
						currentItem.server = loginActivity.identifierEdit.getText().toString();
						currentItem.name = loginActivity.userNameEdit.getTag().toString();
						currentItem.password = loginActivity.passwordEdit.getText().toString();
						// Without a remember box, savePassword keeps its stored value.
						if (loginActivity.rememberCheck != null)
						{
							currentItem.savePassword = loginActivity.rememberCheck.isChecked();
						}
						// saveUser's result becomes userId, which the photo rename and the login
						// call below depend on.
						loginActivity.userId = loginActivity.userStore.saveUser(currentItem);

						// A photo taken before the user had an id is stored under id 0
						if (loginActivity.userId > 0 && currentItem.id == 0 && loginActivity.photoTaken)
						{
							File uplf = new File(DeviceHelper.getUserPicPath(0));
							uplf.renameTo(new File(DeviceHelper.getUserPicPath(loginActivity.userId)));
						}

						ApkInstaller.pendingInstall = false;
						loginActivity.progressDialog.show();
						// false means the login did not start, so the progress dialog just shown
						// is closed; on true it stays open.
						if (!BridaVelSystem.login(loginActivity.userId, DeviceHelper.applicationContext, loginActivity))
						{
							loginActivity.progressDialog.dismiss();
						}

						// Hides the keyboard whatever the login result.
						InputMethodManager inputMethodManager = (InputMethodManager) loginActivity.getSystemService("input_method");
						inputMethodManager.hideSoftInputFromWindow(loginActivity.passwordEdit.getWindowToken(), 0);
					}
				}
				break;
			}
			case 1:
			{
				// On those devices the button does nothing.
				if (!DeviceHelper.isStRoipDevice())
				{
					Intent iTake = new Intent(loginActivity, TakePhoto.class);
					loginActivity.startActivityForResult(iTake, 0);
					loginActivity.progressDialog.dismiss();
				}
				break;
			}
			default:
			{
				if (loginActivity.userNames.size() != 0)
				{
					loginActivity.userNamePopup = new ItemHolder(loginActivity);
					String[] list = new String[loginActivity.userNames.size()];
					loginActivity.userNames.toArray(list);
					loginActivity.userNamePopup.show(loginActivity.userNameEdit, list, 0);
					// The selection callback is set after show, passing this handler with kind 1.
					loginActivity.userNamePopup.selector = new MultiTypeCallback(this, 1);
				}
				break;
			}
		}
	}
}

package com.bridavel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;

import app.events.ConnectionState;
import app.events.EventListener;
import app.events.LoginEvent;
import app.events.LoginResult;
import app.settings.AppSettings;
import app.ui.ItemClickHandler;
import app.ui.LoginCancelListener;
import app.ui.LoginClickHandler;
import app.ui.LoginTask;
import app.ui.NotificationHelper2;
import app.ui.PocBridgeManager;
import app.ui.SelectedItem;
import app.ui.UserPicAdapter;
import app.ui2.ItemHolder;
import app.ui2.ProgressDialog2;
import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a saved-account gallery, server, user name, password and remember fields. The login
 * button (LoginClickHandler kind 0) stores the account and starts BridaVelSystem.login with this
 * activity as the login listener; a successful LoginEvent runs LoginTask 0, which opens MainActivity.
 */
public class LoginActivity extends Activity implements EventListener
{
	public PocBridgeManager userStore;
	public ProgressDialog2 progressDialog;
	public View contentView;
	public View rootLayout;
	public EditText identifierEdit;
	public EditText userNameEdit;
	public EditText passwordEdit;
	public CheckBox rememberCheck;
	public Gallery userGallery;
	public ItemHolder userNamePopup;
	public List<String> userNames = new ArrayList<String>();
	public int userId;
	public int selectedIndex;
	public boolean photoTaken;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DeviceHelper.applicationContext = getApplicationContext();
		if (DeviceHelper.broadcastContext == null)
		{
			DeviceHelper.broadcastContext = getApplicationContext();
		}
		// App start: the settings are read before the saved accounts (defaultAccount) are shown.
		AppSettings.load(getApplicationContext());
		// The login screen is the notifications' screen until the main screen opens (tap to log in).
		NotificationHelper2.init(this);
		handler = new Handler();
		setContentView(R.layout.login);
		rootLayout = findViewById(R.id.login_root);
		contentView = rootLayout;
		identifierEdit = (EditText) findViewById(R.id.login_server);
		userNameEdit = (EditText) findViewById(R.id.login_user);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		rememberCheck = (CheckBox) findViewById(R.id.login_remember);
		userGallery = (Gallery) findViewById(R.id.login_gallery);

		progressDialog = new ProgressDialog2(this);
		progressDialog.message = getString(R.string.logging_in);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new LoginCancelListener(this));

		((Button) findViewById(R.id.login_button)).setOnClickListener(new LoginClickHandler(this, 0));
		((Button) findViewById(R.id.login_photo)).setOnClickListener(new LoginClickHandler(this, 1));
		((Button) findViewById(R.id.login_user_list)).setOnClickListener(new LoginClickHandler(this, 2));

		userStore = new PocBridgeManager(this, 0);
		loadUsers();
	}

	/**
	 * Reloads the saved accounts into the gallery and the name list, then selects the account used
	 * last (AppSettings.defaultAccount), or the first one.
	 */
	public void loadUsers()
	{
		userStore.loadUsers();
		ArrayList<SelectedItem> items = (ArrayList<SelectedItem>) userStore.primary;
		userNames.clear();
		int lastIndex = 0;
		for (int i = 0; i < items.size(); i++)
		{
			userNames.add(formatUserName(items.get(i).name));
			if (items.get(i).id == AppSettings.defaultAccount)
			{
				lastIndex = i;
			}
		}
		ItemClickHandler selectHandler = new ItemClickHandler(this, 0);
		userGallery.setAdapter(new UserPicAdapter(this, this));
		userGallery.setOnItemClickListener(selectHandler);
		// With no saved account the index addresses the blank entry LoginClickHandler appends.
		selectedIndex = items.size();
		if (items.size() > 0)
		{
			userGallery.setSelection(lastIndex);
			selectHandler.onItemClick(userGallery, null, lastIndex, lastIndex);
		}
	}

	/**
	 * The server field must hold a host with an optional numeric port (1-65535) and no spaces; an
	 * empty field passes here and is reported by the identifier check.
	 */
	public boolean isServerSelected()
	{
		String server = identifierEdit.getText().toString().trim();
		if (server.length() == 0)
		{
			return true;
		}
		if (server.contains(" "))
		{
			return false;
		}
		int colon = server.lastIndexOf(':');
		if (colon < 0)
		{
			return true;
		}
		if (colon == 0)
		{
			return false;
		}
		try
		{
			int port = Integer.parseInt(server.substring(colon + 1));
			return port > 0 && port < 65536;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** The name as shown in the field: trimmed, with an empty text for no name. */
	public String formatUserName(String name)
	{
		return name == null ? "" : name.trim();
	}

	/**
	 * Login listener. A successful LoginEvent opens the main screen; a failed one, a LoginResult or a
	 * ConnectionState is reported on the login screen.
	 */
	@Override
	public void OnEvent(Object sender, Object event)
	{
		if (event instanceof LoginEvent)
		{
			LoginEvent login = (LoginEvent) event;
			if (login.success)
			{
				BridaVelSystem.loginEvents.removeListener(this);
				handler.post(new LoginTask(this, 0));
			}
			else if (login.message != null && login.message.length() > 0)
			{
				// A refusal with a reason ends the attempt and names the reason (EventTask 7).
				BridaVelSystem.loginEvents.removeListener(this);
				LoginResult result = new LoginResult();
				result.reason = login.message;
				handler.post(new EventTask(7, this, result));
			}
			else
			{
				// No reason: the connection failed and the client keeps retrying.
				handler.post(new LoginTask(this, 1));
			}
		}
		else if (event instanceof LoginResult)
		{
			BridaVelSystem.loginEvents.removeListener(this);
			handler.post(new EventTask(7, this, event));
		}
		else if (event instanceof ConnectionState)
		{
			handler.post(new EventTask(8, this, event));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// TakePhoto stores the picture under the selected account id, or 0 before the account exists.
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			photoTaken = true;
			((UserPicAdapter) userGallery.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy()
	{
		BridaVelSystem.loginEvents.removeListener(this);
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}

package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.FleetDatabase;
import app.ui.SelectedItem;

import java.util.UUID;

/**
 * Edits a saved login account (argument "user_position": the account's id, -1 for a new one):
 * user name, password and server; OK stores it in the accounts table the login screen lists.
 */
public class UserPickerDialog extends DialogFragment implements DialogInterface.OnClickListener
{
	public EditText nameEdit;
	public EditText passwordEdit;
	public EditText serverEdit;
	public SelectedItem account;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		int position = getArguments() != null ? getArguments().getInt("user_position", -1) : -1;
		if (position >= 0)
		{
			account = new FleetDatabase(getActivity()).loadUserById(position);
		}
		LinearLayout fields = new LinearLayout(getActivity());
		fields.setOrientation(LinearLayout.VERTICAL);
		nameEdit = new EditText(getActivity());
		passwordEdit = new EditText(getActivity());
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		serverEdit = new EditText(getActivity());
		if (account != null)
		{
			nameEdit.setText(account.name);
			passwordEdit.setText(account.password);
			serverEdit.setText(account.server);
		}
		fields.addView(nameEdit);
		fields.addView(passwordEdit);
		fields.addView(serverEdit);
		return new AlertDialog.Builder(getActivity()).setView(fields)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		FleetDatabase database = new FleetDatabase(getActivity());
		String name = nameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String server = serverEdit.getText().toString();
		if (account == null)
		{
			account = new SelectedItem(-1, name, password, server, "", UUID.randomUUID(), "", true);
			account.id = (int) database.insertUser(account);
		}
		else
		{
			account.name = name;
			account.password = password;
			account.server = server;
			database.updateUser(account);
		}
	}
}

package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.welsafen.CountedItem;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.WalkieStatusButton;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The own status, chosen from the tag list of the server (main menu "status" entry): the first
 * entry clears it (the zero UUID). The choice is kept with the account and sent to the server,
 * as the tag list under the status button does (ItemClickHandler).
 */
public final class StatusDialog extends DialogFragment
{
	public static final UUID NO_STATUS = new UUID(0L, 0L);

	public final ArrayList<UUID> ids = new ArrayList<UUID>();

	/** For the fragment manager, which recreates the dialog with its arguments. */
	public StatusDialog()
	{
	}

	/** checkedIndex is the list entry marked when the dialog opens (0: no status). */
	public StatusDialog(int checkedIndex)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("checkedIndex", checkedIndex);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.string_general_no_control_points_set));
		ids.add(NO_STATUS);
		if (BridaVelSystem.dataStore != null)
		{
			for (Object value : BridaVelSystem.dataStore.tags.values())
			{
				CountedItem item = (CountedItem) value;
				names.add(item.name);
				ids.add(item.id);
			}
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.status_title)
				.setSingleChoiceItems(names.toArray(new String[names.size()]), getArguments().getInt("checkedIndex"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						select(ids.get(which));
						dialog.dismiss();
					}
				})
				.create();
	}

	/** Stores the status with the logged-in account, shows it on the status button and sends it. */
	public void select(UUID statusId)
	{
		WalkieStatusButton button = (WalkieStatusButton) getActivity().findViewById(R.id.walkie_status_button);
		if (button != null)
		{
			button.setWalkieId(statusId);
		}
		SelectedItem user = BridaVelSystem.currentUser;
		if (user != null && BridaVelSystem.database != null)
		{
			user.status = statusId.toString();
			BridaVelSystem.database.updateUser(user);
		}
		BridaVelSystem.selectItem(statusId);
	}
}

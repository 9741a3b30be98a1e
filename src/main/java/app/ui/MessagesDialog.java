package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.bridavel.BridaVelSystem;
import com.bridavel.ChatLayout;
import com.bridavel.R;
import device.hardware.DeviceHelper;

import java.util.ArrayList;

/**
 * The latest text messages of the logged-in user (main menu "messages" entry), newest first, as
 * "sender: text"; choosing one opens the chat of its user or group.
 */
public final class MessagesDialog extends DialogFragment
{
	public final ArrayList<String[]> targets = new ArrayList<String[]>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ArrayList<String> lines = new ArrayList<String>();
		FleetDatabase database = new FleetDatabase(getActivity());
		if (BridaVelSystem.localUserId != null)
		{
			synchronized ((DatabaseHelper) database.helper)
			{
				Cursor cursor = null;
				try
				{
					database.db = ((DatabaseHelper) database.helper).getReadableDatabase();
					cursor = ((SQLiteDatabase) database.db).rawQuery("select username, groupname, content, deviceid, userid, groupid from events"
							+ " where etype=4 and thisuserid like \"" + BridaVelSystem.localUserId + "\" order by edt desc limit 30", null);
					while (cursor.moveToNext())
					{
						String sender = cursor.getString(1) != null && cursor.getString(1).length() > 0 ? cursor.getString(1) : cursor.getString(0);
						lines.add((sender == null ? "" : sender) + ": " + (cursor.getString(2) == null ? "" : cursor.getString(2)));
						targets.add(new String[] { cursor.getString(3), cursor.getString(4), cursor.getString(5) });
					}
				}
				catch (SQLiteException e)
				{
					DeviceHelper.logException(e);
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
					database.closeDatabase();
				}
			}
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.messages)
				.setItems(lines.toArray(new String[lines.size()]), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String[] target = targets.get(which);
						ChatLayout chat = (ChatLayout) DeviceHelper.mainActivity.findViewById(R.id.chatLayout);
						if (target[2] != null && target[2].length() > 0)
						{
							chat.openChat(null, null, target[2]);
						}
						else
						{
							chat.openChat(target[0], target[1], null);
						}
					}
				})
				.create();
	}
}

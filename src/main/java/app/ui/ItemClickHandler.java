/*
 * Handles taps in three kinds of list. Kind 0 fills the login form from the saved user at the
 * tapped position. Kind 1 is an event record menu: row 0 stops audio playback and shows the event
 * again, and row 1 removes it. Any other kind is an item popup. There, row 0 selects a fixed UUID
 * built from a literal string, and later rows select the item BridaVelSystem returns for that
 * position. The selection is saved as the current user's status.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import app.welsafen.CountedItem;
import app.ui2.PopupList;
import app.ui2.AudioDownloadDialog;
import app.settings.ChannelControl;
import com.bridavel.EventsActivity;
import com.bridavel.BridaVelSystem;
import com.bridavel.LoginActivity;
import com.bridavel.views.EventRecordView;
import device.hardware.DeviceHelper;

import java.util.ArrayList;
import java.util.UUID;

public final class ItemClickHandler implements AdapterView.OnItemClickListener
{
	public final int kind;
	public final KeyEvent.Callback target;
	
	public ItemClickHandler(KeyEvent.Callback callback, int kind)
	{
		this.kind = kind;
		this.target = callback;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long l)
	{
		KeyEvent.Callback callback = target;
		switch (kind)
		{
			case 0:
			{
				LoginActivity loginActivity = (LoginActivity) callback;
				// LoginClickHandler later reads and saves the entry at this index.
				loginActivity.selectedIndex = pos;
				loginActivity.identifierEdit.setText(((SelectedItem) ((ArrayList) loginActivity.userStore.primary).get(pos)).server);
				// The field shows the formatted name, while the tag keeps the raw name that
				// LoginClickHandler reads back.
				loginActivity.userNameEdit.setText(loginActivity.formatUserName(((SelectedItem) ((ArrayList) loginActivity.userStore.primary).get(pos)).name));
				loginActivity.userNameEdit.setTag(((SelectedItem) ((ArrayList) loginActivity.userStore.primary).get(pos)).name);
				// The remember box may be missing, hence the null check.
				if (loginActivity.rememberCheck != null)
				{
					loginActivity.rememberCheck.setChecked(((SelectedItem) ((ArrayList) loginActivity.userStore.primary).get(pos)).savePassword);
				}
				
				// The stored password is filled in only when it was saved; otherwise the field is
				// cleared, so an earlier user's password is not left in it.
				if (((SelectedItem) ((ArrayList) loginActivity.userStore.primary).get(pos)).savePassword)
				{
					loginActivity.passwordEdit.setText(((SelectedItem) ((ArrayList) loginActivity.userStore.primary).get(pos)).password);
				}
				else
				{
					loginActivity.passwordEdit.setText("");
				}
				break;
			}
			case 1:
			{
				EventRecordView eventRecordView = (EventRecordView) callback;
	
				// Rows other than 0 and 1 do nothing and leave the menu open.
				if (pos == 0)
				{
	                // Any playing audio dialog is stopped before the event is shown again.
	                AudioDownloadDialog deviceHelper = (AudioDownloadDialog) ChannelControl.currentDialog;
	            	if (deviceHelper != null) deviceHelper.stopPlayback();
	
	            	EventsActivity eventsActivity = (EventsActivity) ((EventRecordView) eventRecordView).getContext();
	            	String thisEventId = eventsActivity.eventId;
	            	String nextEventId = eventsActivity.nextEventId;
	            	String nextEventTypeText = EventsActivity.getEventTypeText(eventsActivity.eventType);
	            	eventsActivity.showEvent(thisEventId, nextEventId, nextEventTypeText);
	            	
	            	eventRecordView.menuDialog.dismiss();
				}
				else if (pos == 1)
				{
					EventsActivity eventsActivity = (EventsActivity) ((EventRecordView) eventRecordView).getContext();
					eventsActivity.removeEvent();
					eventRecordView.menuDialog.dismiss();
				}
				break;
			}
			default:
			{
				PopupList popupList = (PopupList) callback; 
				// The popup closes on every tap, even when no item is found.
				popupList.popupWindow.dismiss();
			
				if (pos > 0)
				{
					// A null item leaves the status, button and selection unchanged.
					CountedItem item = BridaVelSystem.getItemAt(pos);
					if (item != null)
					{
						BridaVelSystem.currentUser.status = item.id.toString();
						BridaVelSystem.database.updateUser(BridaVelSystem.currentUser);

						popupList.anchorButton.setWalkieId(item.id);
						BridaVelSystem.selectItem(item.id);
					}
				}
				else
				{
					BridaVelSystem.currentUser.status = UUID.fromString("00000000-0000-0000-0000-000000000000").toString();
					BridaVelSystem.database.updateUser(BridaVelSystem.currentUser);

					popupList.anchorButton.setWalkieId(UUID.fromString("00000000-0000-0000-0000-000000000000"));
					BridaVelSystem.selectItem(UUID.fromString("00000000-0000-0000-0000-000000000000"));
				}
				// Redraws the anchor button so it shows the new walkie id.
				popupList.anchorButton.invalidate();
				break;
			}
		}
	}
}

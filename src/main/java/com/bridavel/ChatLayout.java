package com.bridavel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ChatClickListener;
import app.ui.ChatFocusListener;
import app.ui.ChatInputWatcher;
import app.ui.ChatKeyListener;
import app.ui.DatabaseHelper;
import app.ui.DispatchTask;
import app.ui.FleetDatabase;
import app.ui.SessionState;
import app.ui2.ChatEntry;
import app.ui2.EventListAdapter;
import com.bridavel.views.ChatList;
import com.bridavel.views.DialogButton;
import device.hardware.DeviceHelper;

import java.util.Date;
import java.util.Timer;
import java.util.UUID;

/**
 * The chat panel for one target: a user (chatDeviceId/chatUserId) or a group (chatGroupId). The
 * messages come from the events table (text and attachment events of the target); sent messages
 * go to the server with BridaVelSystem.sendTextRequest and are stored as own events. While the
 * panel is shown a one-second timer (DispatchTask 0) marks the messages scrolled into view as read.
 */
public class ChatLayout extends FrameLayout
{
	public EditText messageInput;
	public int inputLines = 1;
	public ImageView chatIcon;
	public TextView titleView;
	public ChatList chatList;
	public EventListAdapter adapter;
	public FleetDatabase database;
	public Timer timer;
	public UUID chatDeviceId;
	public UUID chatUserId;
	public UUID chatGroupId;
	public boolean updated;
	public int previousPosition = -1;
	public boolean scrollPending;

	public ChatLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		database = new FleetDatabase(getContext());
		messageInput = (EditText) findViewById(R.id.chat_input);
		chatIcon = (ImageView) findViewById(R.id.chat_icon);
		titleView = (TextView) findViewById(R.id.chat_title);
		chatList = (ChatList) findViewById(R.id.chat_list);
		adapter = new EventListAdapter(getContext());
		chatList.setAdapter(adapter);
		setButton(R.id.chat_send, 0, R.drawable.ic_action_send_now_1);
		setButton(R.id.chat_attach, 2, R.drawable.ic_action_unknown_file);
		setButton(R.id.chat_camera, 3, R.drawable.ic_action_simcard);
		setButton(R.id.chat_close, 4, R.drawable.ic_action_cancel);
		chatIcon.setOnClickListener(new ChatClickListener(this, 1));
		messageInput.addTextChangedListener(new ChatInputWatcher(this));
		messageInput.setOnKeyListener(new ChatKeyListener(this, 0));
		chatList.setOnFocusChangeListener(new ChatFocusListener(this));
	}

	private void setButton(int id, int mode, int image)
	{
		DialogButton button = (DialogButton) findViewById(id);
		button.setImage(image);
		button.setOnClickListener(new ChatClickListener(this, mode));
	}

	/** Opens the panel on the current target and starts the read timer. */
	public void show()
	{
		setVisibility(View.VISIBLE);
		refresh();
		if (timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new DispatchTask(this, 0), 1000L, 1000L);
		messageInput.requestFocus();
		MainActivity.focusedInput = messageInput;
	}

	/** Makes a user (device and user id) or a group the chat target. */
	public void setTarget(UUID deviceId, UUID userId, UUID groupId)
	{
		chatDeviceId = deviceId;
		chatUserId = userId;
		chatGroupId = groupId;
		previousPosition = -1;
		scrollPending = false;
	}

	/** Opens the chat of a target given by the id strings of an events row; empty ids count as none. */
	public void openChat(String deviceId, String userId, String groupId)
	{
		setTarget(toUuid(deviceId), toUuid(userId), toUuid(groupId));
		show();
	}

	private static UUID toUuid(String id)
	{
		if (id == null || id.length() == 0)
		{
			return null;
		}
		try
		{
			return UUID.fromString(id);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** Reloads the messages of the target: text (4) and attachment (12-15) events, oldest first. */
	public void refresh()
	{
		adapter.clear();
		String title = "";
		if (chatGroupId != null && BridaVelSystem.dataStore != null && BridaVelSystem.dataStore.groups.get(chatGroupId) != null)
		{
			title = ((app.welsafen.TourRecord) BridaVelSystem.dataStore.groups.get(chatGroupId)).label;
		}
		else if (chatDeviceId != null && BridaVelSystem.dataStore != null && BridaVelSystem.dataStore.users.get(chatDeviceId) != null)
		{
			title = ((app.welsafen.UserStatus) BridaVelSystem.dataStore.users.get(chatDeviceId)).userName;
		}
		titleView.setText(title);
		if (BridaVelSystem.localUserId == null || (chatGroupId == null && chatUserId == null && chatDeviceId == null))
		{
			return;
		}
		String query = "select * from events where (etype=4 or etype=12 or etype=13 or etype=14 or etype=15)"
				+ " and thisuserid like \"" + BridaVelSystem.localUserId + "\"";
		if (chatGroupId != null)
		{
			query += " and groupid like \"" + chatGroupId + "\"";
		}
		else if (chatUserId != null)
		{
			query += " and groupid is null and userid like \"" + chatUserId + "\"";
		}
		else
		{
			query += " and groupid is null and deviceid like \"" + chatDeviceId + "\"";
		}
		query += " order by edt asc limit 200";
		synchronized ((DatabaseHelper) database.helper)
		{
			Cursor cursor = null;
			try
			{
				database.db = ((DatabaseHelper) database.helper).getReadableDatabase();
				cursor = ((SQLiteDatabase) database.db).rawQuery(query, null);
				while (cursor.moveToNext())
				{
					String sender = cursor.getString(cursor.getColumnIndexOrThrow("username"));
					adapter.add(new ChatEntry(cursor.getString(cursor.getColumnIndexOrThrow("euuid")),
							sender == null ? "" : sender,
							new Date(cursor.getLong(cursor.getColumnIndexOrThrow("edt"))),
							cursor.getInt(cursor.getColumnIndexOrThrow("etype")),
							cursor.getString(cursor.getColumnIndexOrThrow("content")),
							cursor.getInt(cursor.getColumnIndexOrThrow("estate")),
							cursor.getString(cursor.getColumnIndexOrThrow("userid")),
							cursor.getString(cursor.getColumnIndexOrThrow("datapath")),
							false));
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
				if (database.db != null && ((SQLiteDatabase) database.db).isOpen())
				{
					((SQLiteDatabase) database.db).close();
				}
			}
		}
		chatList.setSelection(adapter.getCount() - 1);
		updated = false;
	}

	/**
	 * Sends a text to the target and shows and stores it as an own, sent event. type is the
	 * message kind of FleetDatabase.mapEventType (1 text). Nothing is sent without a target.
	 */
	public void sendMessage(UUID id, String text, String fileName, String path, int type)
	{
		UUID target = chatGroupId != null ? chatGroupId : (chatDeviceId != null ? chatDeviceId : chatUserId);
		if (target == null)
		{
			return;
		}
		BridaVelSystem.sendTextRequest(target.toString(), text);
		String own = BridaVelSystem.currentUser == null ? "" : BridaVelSystem.currentUser.name;
		int eventType = FleetDatabase.mapEventType(type);
		adapter.add(new ChatEntry(id.toString(), own, new Date(), eventType, text, 5,
				BridaVelSystem.localUserId == null ? null : BridaVelSystem.localUserId.toString(), path, false));
		SessionState event = new SessionState();
		event.uuid = id;
		event.statusCode = 2;
		event.retryCount = eventType;
		event.flags = 5;
		event.startTime = System.currentTimeMillis();
		event.tokenId = BridaVelSystem.localUserId;
		event.deviceId = chatGroupId == null ? chatDeviceId : null;
		event.userId = chatGroupId == null ? chatUserId : null;
		event.groupId = chatGroupId;
		event.userName = own;
		event.content = text;
		event.dataPath = path;
		database.saveEvent(event);
		onMessageSent();
	}

	/** Scrolls to the message just sent. */
	public void onMessageSent()
	{
		chatList.setSelection(adapter.getCount() - 1);
		updated = true;
	}

	/** Lets the user choose a file to send (request 12 of the main activity). */
	public void pickFile()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		DeviceHelper.mainActivity.startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.selectClientToSend)), 12);
	}
}

package com.bridavel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.events.EventListener;
import app.events.MediaProgressEvent;
import app.protocol.ChatMessageRecord;
import app.protocol.MediaMessageEvent;
import app.ui.ChatClickListener;
import app.ui.ChatIconUpdater;
import app.ui.ChatFocusListener;
import app.ui.ChatInputWatcher;
import app.ui.ChatKeyListener;
import app.ui.ChatMediaTask;
import app.ui.DatabaseHelper;
import app.ui.DispatchTask;
import app.ui.FleetDatabase;
import app.ui.SessionState;
import app.ui2.ChatEntry;
import app.ui2.EventListAdapter;
import app.welsafen.JobManager;
import com.bridavel.views.ChatList;
import com.bridavel.views.DialogButton;
import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;

/**
 * The chat panel for one target: a user (chatDeviceId/chatUserId) or a group (chatGroupId). The
 * messages come from the events table (text and attachment events of the target); sent messages
 * go to the server with BridaVelSystem.sendTextRequest and are stored as own events. While the
 * panel is shown a one-second timer (DispatchTask 0) marks the messages scrolled into view as read.
 * It follows the chat events of the session (mediaEvents): incoming messages (ChatMediaTask 0),
 * downloaded attachments (ChatMediaTask 1), states of sent messages (EventTask 3) and download
 * progress (EventTask 4).
 */
public class ChatLayout extends FrameLayout implements EventListener
{
	public final Handler handler = new Handler(Looper.getMainLooper());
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
	private boolean restartTimer;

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

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		BridaVelSystem.mediaEvents.addListener(this);
		if (restartTimer && timer == null)
		{
			timer = new Timer();
			timer.scheduleAtFixedRate(new DispatchTask(this, 0), 1000L, 1000L);
		}
		restartTimer = false;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		BridaVelSystem.mediaEvents.removeListener(this);
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			restartTimer = true;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void OnEvent(Object sender, Object event)
	{
		if (event instanceof ChatMessageRecord)
		{
			// The job manager sends a record once its attachment is saved; the session's new messages come from the hub.
			handler.post(new ChatMediaTask(this, (ChatMessageRecord) event, sender instanceof JobManager ? 1 : 0));
			if (!(sender instanceof JobManager))
			{
				handler.post(new ChatIconUpdater(this, 0));
			}
		}
		else if (event instanceof MediaMessageEvent)
		{
			handler.post(new EventTask(3, this, event));
		}
		else if (event instanceof MediaProgressEvent)
		{
			handler.post(new EventTask(4, this, event));
		}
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

	/**
	 * Reloads the messages of the target: text (4) and attachment (12-15) events, oldest first. A hidden
	 * panel is opened (show) on the target.
	 */
	public void refresh()
	{
		if (getVisibility() != View.VISIBLE)
		{
			show();
			return;
		}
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
							rowKind(cursor.getInt(cursor.getColumnIndexOrThrow("etype"))),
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

	/** The row kind of the adapter (1 text, 3 image, 4 file) for an events type (4, 12-15). */
	private static int rowKind(int eventType)
	{
		return eventType == 12 ? 3 : eventType >= 13 && eventType <= 15 ? 4 : 1;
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
		byte[] content = null;
		if (path != null && path.length() != 0)
		{
			content = readFile(path);
			if (content == null)
			{
				return;
			}
		}
		// Not logged in: nothing goes out and the row shows as failed (13).
		int state = BridaVelSystem.sendTextRequest(id, target.toString(), text, fileName, content) == null ? 13 : 5;
		String own = BridaVelSystem.currentUser == null ? "" : BridaVelSystem.currentUser.name;
		int eventType = FleetDatabase.mapEventType(type);
		adapter.add(new ChatEntry(id.toString(), own, new Date(), type, text, state,
				BridaVelSystem.localUserId == null ? null : BridaVelSystem.localUserId.toString(), path, false));
		SessionState event = new SessionState();
		event.uuid = id;
		event.statusCode = 2;
		event.retryCount = eventType;
		event.flags = state;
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

	private static byte[] readFile(String path)
	{
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file))
		{
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
			return data;
		}
		catch (IOException e)
		{
			DeviceHelper.logException(e);
			return null;
		}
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

package com.bridavel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.events.CallAddedEvent;
import app.events.CallEvent2;
import app.events.CallRemovedEvent;
import app.events.DeviceEvent;
import app.events.EventListener;
import app.events.EventPacket;
import app.events.SubscriberStatus;
import app.ui.MultiTypeCallback;
import app.ui.SearchTextWatcher;
import app.ui.SubscriberModeListener;
import app.ui.FleetDatabase;
import app.ui.SubscriberRefillTask;
import app.ui2.ItemHolder;
import app.ui2.WorkflowView;
import app.welsafen.ContactInfo;
import app.welsafen.FleetDataStore;
import app.welsafen.SortComparator;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;
import fleet.dispatch.EventTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The contacts tab: one WorkflowView row per group (groupTable), per user and per contact that no
 * user entry links to (deviceTable, contacts after the users), built from BridaVelSystem.dataStore.
 * List changes (state codes 10 users, 11 contacts, 12 groups) and the search text rebuild the rows;
 * call and status events refresh single rows through EventTask 20-24.
 */
public class SubscribersActivity extends Activity implements EventListener
{
	public View rootView;
	public TableLayout deviceTable;
	public TableLayout groupTable;
	public TextView emptyView;
	public View onlinePanel;
	public View offlinePanel;
	public View focusedView;
	public Handler handler;
	/** The search field's text (SearchTextWatcher on eventBus); rows whose name does not hold it are left out. */
	public String searchText = "";
	public ItemHolder eventSource;
	public ItemHolder secondaryEventSource;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.subscribers);
		rootView = findViewById(R.id.subscribers_root);
		deviceTable = (TableLayout) findViewById(R.id.device_table);
		groupTable = (TableLayout) findViewById(R.id.group_table);
		emptyView = (TextView) findViewById(R.id.subscribers_empty);
		onlinePanel = findViewById(R.id.subscribers_online);
		offlinePanel = findViewById(R.id.subscribers_offline);
		((EditText) findViewById(R.id.subscribers_search)).addTextChangedListener(new SearchTextWatcher());

		final Button modeButton = (Button) findViewById(R.id.subscribers_mode);
		modeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				eventSource = new ItemHolder(SubscribersActivity.this);
				eventSource.selector = new SubscriberModeListener(SubscribersActivity.this, 0);
				eventSource.show(view, new String[] { getString(R.string.online_only), getString(R.string.all) }, BridaVelSystem.showAllSubscribers ? 1 : 0);
			}
		});
		final Button filterButton = (Button) findViewById(R.id.subscribers_filter);
		filterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				secondaryEventSource = new ItemHolder(SubscribersActivity.this);
				secondaryEventSource.selector = new SubscriberModeListener(SubscribersActivity.this, 1);
				secondaryEventSource.show(view, new String[] { getString(R.string.show_all) }, 0);
			}
		});

		BridaVelSystem.stateDispatcher.addListener(this);
		BridaVelSystem.callEvents.addListener(this);
		BridaVelSystem.statusEvents.addListener(this);
		BridaVelSystem.subscriberDispatcher.addListener(this);
		BridaVelSystem.callAddedDispatcher.addListener(this);
		BridaVelSystem.callRemovedEvents.addListener(this);
		BridaVelSystem.eventBus.addListener(this);
		rebuildLayout();
	}

	@Override
	protected void onDestroy()
	{
		BridaVelSystem.stateDispatcher.removeListener(this);
		BridaVelSystem.callEvents.removeListener(this);
		BridaVelSystem.statusEvents.removeListener(this);
		BridaVelSystem.subscriberDispatcher.removeListener(this);
		BridaVelSystem.callAddedDispatcher.removeListener(this);
		BridaVelSystem.callRemovedEvents.removeListener(this);
		BridaVelSystem.eventBus.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void OnEvent(Object sender, Object event)
	{
		if (event instanceof DeviceEvent)
		{
			short code = ((DeviceEvent) event).code;
			if (code == 10 || code == 11 || code == 12 || code == 23)
			{
				handler.post(new SubscriberRefillTask(this, 3));
			}
		}
		else if (event instanceof SubscriberStatus)
		{
			handler.post(new EventTask(21, this, event));
		}
		else if (event instanceof CallAddedEvent)
		{
			handler.post(new EventTask(24, this, event));
		}
		else if (event instanceof CallRemovedEvent)
		{
			handler.post(new EventTask(20, this, event));
		}
		else if (event instanceof CallEvent2)
		{
			handler.post(new EventTask(22, this, event));
		}
		else if (event instanceof EventPacket && ((EventPacket) event).payload instanceof MultiTypeCallback
				&& ((MultiTypeCallback) ((EventPacket) event).payload).kind == 2)
		{
			searchText = String.valueOf(((MultiTypeCallback) ((EventPacket) event).payload).target);
			handler.post(new SubscriberRefillTask(this, 3));
		}
		else if ("Connected".equals(event) || "Disconnected".equals(event))
		{
			handler.post(new EventTask(23, this, event));
		}
	}

	/**
	 * Rebuilds both tables: groups sorted by SortComparator mode 3, users by mode 1, contacts by mode 2 (keys of the
	 * store's maps). Unless BridaVelSystem.showAllSubscribers only linked users are listed and no contacts. The rule
	 * of filterGroupsByName, filterClientsByName and countFilteredContacts holds: hidden groups, this device and
	 * contacts a user entry links to are left out, and so are names without the search text. The focused row keeps
	 * the focus when it is still listed.
	 */
	public void rebuildLayout()
	{
		UUID focusedId = null;
		View focused = getCurrentFocus();
		if (focused instanceof WorkflowView)
		{
			focusedId = ((WorkflowView) focused).targetId;
		}
		groupTable.removeAllViews();
		deviceTable.removeAllViews();
		FleetDataStore store = BridaVelSystem.dataStore;
		// Each row's tap runs its saved default action (objectprops.defaultop).
		Cursor props = BridaVelSystem.database != null ? BridaVelSystem.database.queryObjectProps() : null;
		if (store != null)
		{
			// SortComparator orders the keys by the names of the store's entries.
			ArrayList groupIds = new ArrayList(store.groups.keySet());
			Collections.sort(groupIds, new SortComparator(store, 3));
			for (Object id : groupIds)
			{
				TourRecord record = (TourRecord) store.groups.get(id);
				if (record != null && !record.hidden && matches(record.label))
				{
					addRow(groupTable, record.id, 3, record.label, props);
				}
			}
			ArrayList userIds = new ArrayList(store.users.keySet());
			Collections.sort(userIds, new SortComparator(store, 1));
			for (Object id : userIds)
			{
				UserStatus status = (UserStatus) store.users.get(id);
				if (status != null && (BridaVelSystem.showAllSubscribers || status.linked)
						&& !status.objectId.equals(BridaVelSystem.deviceUuid) && matches(status.userName))
				{
					addRow(deviceTable, (UUID) id, 1, status.userName, props);
				}
			}
			ArrayList contactIds = new ArrayList();
			for (Object id : store.contacts.keySet())
			{
				ContactInfo contact = (ContactInfo) store.contacts.get(id);
				boolean linked = false;
				for (Object user : store.users.values())
				{
					linked |= contact.id.equals(((UserStatus) user).userId);
				}
				if (BridaVelSystem.showAllSubscribers && !linked && matches(contact.email))
				{
					contactIds.add(id);
				}
			}
			Collections.sort(contactIds, new SortComparator(store, 2));
			for (Object id : contactIds)
			{
				addRow(deviceTable, (UUID) id, 2, ((ContactInfo) store.contacts.get(id)).email, props);
			}
		}
		if (props != null)
		{
			props.close();
		}
		updateEmptyState();
		if (focusedId != null)
		{
			WorkflowView row = findViewByUuid(focusedId, deviceTable);
			if (row == null)
			{
				row = findViewByUuid(focusedId, groupTable);
			}
			if (row != null)
			{
				row.requestFocus();
			}
		}
	}

	private boolean matches(String name)
	{
		return searchText.isEmpty() || (name != null && name.toLowerCase().contains(searchText.toLowerCase()));
	}

	private void addRow(TableLayout table, UUID id, int mode, String title, Cursor props)
	{
		WorkflowView row = new WorkflowView(this);
		row.targetId = id;
		row.mode = mode;
		row.title = title;
		if (props != null)
		{
			row.setStatusCode(FleetDatabase.readDefaultOp(props, id.toString(), mode).firstValue);
		}
		TableRow tableRow = new TableRow(this);
		int height = (int) getResources().getDimension(R.dimen.listview_group_id_height);
		tableRow.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, height));
		table.addView(tableRow);
		row.refreshState();
	}

	/** Shows the empty text when neither table has a row. */
	public void updateEmptyState()
	{
		boolean empty = groupTable.getChildCount() == 0 && deviceTable.getChildCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** Gives the focus back to the row that had it before a row update (EventTask 22). */
	public void restoreFocus()
	{
		if (focusedView != null && focusedView.getParent() != null)
		{
			focusedView.requestFocus();
		}
	}

	/** The row showing the given user or group in the table, or null. */
	public static WorkflowView findViewByUuid(UUID id, TableLayout table)
	{
		if (id == null || table == null)
		{
			return null;
		}
		for (int i = 0; i < table.getChildCount(); i++)
		{
			View child = table.getChildAt(i);
			if (child instanceof TableRow && ((TableRow) child).getChildCount() > 0)
			{
				child = ((TableRow) child).getChildAt(0);
			}
			if (child instanceof WorkflowView && id.equals(((WorkflowView) child).targetId))
			{
				return (WorkflowView) child;
			}
		}
		return null;
	}
}

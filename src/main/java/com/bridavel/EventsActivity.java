package com.bridavel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.ChannelControl;
import app.ui.DeferredAction;
import app.ui.FleetDatabase;
import app.ui2.DateRangeDialogFragment;
import app.ui2.EventAdapter;
import app.ui2.EventRecord;
import com.bridavel.views.DialogButton;
import device.hardware.DeviceHelper;

import java.util.Date;

/**
 * The events tab: the event history of the logged-in user from the events table, newest first,
 * narrowed by a date range (DateRangeDialogFragment) and an event type filter. Selecting a row
 * makes it the current event (eventId, with the row below it as nextEventId) for the row menu of
 * EventRecordView: replay (showEvent) and delete (removeEvent).
 */
public class EventsActivity extends Activity
{
	public FleetDatabase database;
	public EventAdapter adapter;
	public ListView listView;
	public DialogButton dateButton;
	public Spinner filterSpinner;
	public TextView emptyView;
	public Date startDate;
	public Date endDate;
	public int filter;
	public String eventId;
	public String nextEventId;
	public int eventType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events);
		database = new FleetDatabase(this);
		listView = (ListView) findViewById(R.id.events_list);
		emptyView = (TextView) findViewById(R.id.events_empty);
		dateButton = (DialogButton) findViewById(R.id.events_dates);
		dateButton.setLabel(getString(R.string.from_date));
		dateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DateRangeDialogFragment dialog = new DateRangeDialogFragment();
				Bundle args = new Bundle();
				args.putLong("sdt", startDate == null ? 0L : startDate.getTime());
				args.putLong("edt", endDate == null ? 0L : endDate.getTime());
				dialog.setArguments(args);
				dialog.show(getFragmentManager(), "dates");
			}
		});

		filterSpinner = (Spinner) findViewById(R.id.events_filter);
		// The filters that queryFilteredEvents takes, in the order filterCode maps them.
		String[] types = getResources().getStringArray(R.array.event_types);
		String[] filters = new String[types.length + 2];
		filters[0] = getString(R.string.all);
		filters[1] = getString(R.string.missed_calls);
		filters[2] = getString(R.string.unread);
		System.arraycopy(types, 1, filters, 3, types.length - 1);
		ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, filters);
		filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterSpinner.setAdapter(filterAdapter);
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (position != filter)
				{
					filter = position;
					loadEvents(startDate, endDate, filterCode(filter));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		adapter = new EventAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectEvent(position);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadEvents(startDate, endDate, filterCode(filter));
	}

	/**
	 * The filter code (queryFilteredEvents) of a filter entry: 0 all events, 1 the missed calls (-1),
	 * 2 the unread events (-2), and entry n from 3 on etype n - 2.
	 */
	public static int filterCode(int filter)
	{
		return filter < 3 ? -filter : filter - 2;
	}

	/** The name of an event type; the attachment types 12-15 share the name of type 4. */
	public static String getEventTypeText(int type)
	{
		String[] names = FleetDatabase.names;
		if (names == null)
		{
			names = FleetDatabase.names = DeviceHelper.applicationContext.getResources().getStringArray(R.array.event_types);
		}
		if (type == 12 || type == 13 || type == 14 || type == 15)
		{
			type = 4;
		}
		return type >= 0 && type < names.length ? names[type] : "";
	}

	/** Queries the events of the range and type (FleetDatabase.queryFilteredEvents) and shows them. */
	public void loadEvents(Date from, Date to, int type)
	{
		// EventAdapter keeps its own row list beside ArrayAdapter's, so a fresh adapter replaces both.
		adapter.clear();
		adapter = new EventAdapter(this);
		listView.setAdapter(adapter);
		Cursor cursor = database.queryFilteredEvents(from, to, type, "");
		if (cursor != null)
		{
			showEvents(cursor);
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/** Adds one EventRecord per row of an events-table cursor, then closes the cursor and database. */
	public void showEvents(Cursor cursor)
	{
		try
		{
			if (cursor.moveToFirst())
			{
				do
				{
					String id = cursor.getString(cursor.getColumnIndexOrThrow("euuid"));
					long start = cursor.getLong(cursor.getColumnIndexOrThrow("edt"));
					long stop = cursor.getLong(cursor.getColumnIndexOrThrow("stopdt"));
					int type = cursor.getInt(cursor.getColumnIndexOrThrow("etype"));
					int state = cursor.getInt(cursor.getColumnIndexOrThrow("estate"));
					String path = cursor.getString(cursor.getColumnIndexOrThrow("datapath"));
					String text = cursor.getString(cursor.getColumnIndexOrThrow("content"));
					if (text == null || text.length() == 0)
					{
						text = cursor.getString(cursor.getColumnIndexOrThrow("username"));
					}
					if (text == null || text.length() == 0)
					{
						text = cursor.getString(cursor.getColumnIndexOrThrow("groupname"));
					}
					adapter.add(new EventRecord(id, new Date(start), new Date(stop), type, state, path, id, text == null ? "" : text));
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			cursor.close();
			database.closeDatabase();
		}
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** Makes the row at the position the current event, and the row below it the next one. */
	public void selectEvent(int position)
	{
		EventRecord record = (EventRecord) adapter.getItem(position);
		eventId = record.sender;
		eventType = record.type;
		nextEventId = position + 1 < adapter.getCount() ? ((EventRecord) adapter.getItem(position + 1)).sender : null;
	}

	private EventRecord findRecord(String id)
	{
		for (int i = 0; id != null && i < adapter.getCount(); i++)
		{
			EventRecord record = (EventRecord) adapter.getItem(i);
			if (id.equals(record.sender))
			{
				return record;
			}
		}
		return null;
	}

	/**
	 * Replays the event's recording: queues its record for the player (ChannelControl) and lets the
	 * main screen show it (DeferredAction 5 opens an AudioDownloadDialog, which plays the stored file
	 * or fetches it from the server). The shown event stays the current one.
	 */
	public void showEvent(String id, String nextId, String nextTypeText)
	{
		EventRecord record = findRecord(id);
		if (record == null)
		{
			return;
		}
		ChannelControl.queue.push(record);
		ChannelControl.pending = true;
		DeviceHelper.mainActivity.uiHandler.post(new DeferredAction(5));
	}

	/** Deletes the current event from the database and the list. */
	public void removeEvent()
	{
		EventRecord record = findRecord(eventId);
		if (record == null)
		{
			return;
		}
		database.deleteEvent(eventId);
		adapter.remove(record);
		((java.util.ArrayList) adapter.items).remove(record);
		eventId = nextEventId;
		nextEventId = null;
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}

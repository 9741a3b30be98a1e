package com.bridavel.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ui.ItemClickHandler;
import app.ui2.EventRecord;

import com.bridavel.EventsActivity;
import com.bridavel.R;

/**
 * One row of the event history (layout event_record). The adapter sets the record, the date line
 * and the label; the row draws the date above the label, wrapping the label to the row's width.
 * A long press opens the row menu (replay, delete), handled by ItemClickHandler kind 1.
 */
public class EventRecordView extends View implements View.OnLongClickListener {

	public EventRecord record = null;
	public String dateText = "";
	public String label = "";
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Rect textBounds = new Rect();
	public AlertDialog menuDialog = null;

	public EventRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(getResources().getColor(R.color.event_record_text));
		textPaint.setTextSize(getResources().getDimension(R.dimen.event_record_text_size));
		datePaint.setColor(getResources().getColor(R.color.event_record_date));
		datePaint.setTextSize(getResources().getDimension(R.dimen.event_record_date_size));
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// The menu acts on the current event: the pressed row becomes it.
		EventsActivity events = (EventsActivity) getContext();
		events.selectEvent(events.adapter.getPosition(record));
		ListView list = new ListView(getContext());
		String[] items = new String[] { getResources().getString(R.string.event_record_replay),
				getResources().getString(R.string.event_record_delete) };
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new ItemClickHandler(this, 1));
		menuDialog = new AlertDialog.Builder(getContext()).setView(list).create();
		menuDialog.show();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getPaddingLeft();
		float y = getPaddingTop() - datePaint.ascent();
		canvas.drawText(dateText, x, y, datePaint);
		y += datePaint.descent();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The label is broken into lines that fit the width, the same way the adapter counts them.
		int start = 0;
		while (start < label.length()) {
			int count = textPaint.breakText(label, start, label.length(), true, width, null);
			if (count <= 0) {
				count = 1;
			}
			y -= textPaint.ascent();
			canvas.drawText(label, start, start + count, x, y, textPaint);
			y += textPaint.descent();
			start += count;
		}
	}
}

package com.bridavel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.DeviceEvent;
import app.events.EventListener;
import app.events.LocationEvent;
import app.ui.ClickAction;
import app.ui.DeferredAction2;
import app.ui.MultiTypeCallback;
import app.ui.TrackedObjectInfo;
import app.ui.WelsaFenClickListener;
import app.welsafen.WelsaFen;
import app.welsafen.WelsaFenPoint;
import com.bridavel.client.audiovideo.SoundManager;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.bridavel.views.DialogButton;
import com.bridavel.views.WelsaFenControl;
import fleet.dispatch.EventTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The guard-tour panel: one WelsaFenControl per tour of BridaVelSystem.dataStore.devices. While
 * it is open, location reports (EventTask 6) attend GPS points; scanned tags attend tag points
 * (attendTag). Attended points are kept in attendedPoints.
 */
public class WelsaFenLayout extends FrameLayout implements EventListener
{
	public static final ArrayList<TrackedObjectInfo> attendedPoints = new ArrayList<TrackedObjectInfo>();

	public View openButton;
	public View scannerView;
	/** The tag scanner over the panel: its title names the tour being scanned (WelsaFenClickListener 0). */
	public TextView scannerTitle;
	public CodeScanner scanner;
	public LinearLayout tourList;
	public Handler handler;

	public WelsaFenLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handler = new Handler();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		tourList = (LinearLayout) findViewById(R.id.welsafen_tours);
		scannerView = findViewById(R.id.welsafen_scanner);
		scannerTitle = new TextView(getContext());
		((ViewGroup) scannerView).addView(scannerTitle);
		scanner = new CodeScanner(new CodeScannerView());
		scanner.setDecodeCallback(new MultiTypeCallback(this, 5));
		DialogButton scannerClose = new DialogButton(getContext());
		scannerClose.setLabel(getResources().getString(R.string.welsafen_cancel));
		scannerClose.setOnClickListener(new ClickAction(0));
		((ViewGroup) scannerView).addView(scannerClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		findViewById(R.id.welsafen_close).setOnClickListener(new WelsaFenClickListener(this, 0));
	}

	/** The panel was opened: tours are listed and location reports followed. */
	public void onOpened()
	{
		BridaVelSystem.locationEvents.addListener(this);
		BridaVelSystem.stateDispatcher.addListener(this);
		refreshTours();
	}

	/** The panel was closed: location reports are no longer followed. */
	public void onClosed()
	{
		BridaVelSystem.locationEvents.removeListener(this);
		BridaVelSystem.stateDispatcher.removeListener(this);
		if (openButton != null)
		{
			openButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnEvent(Object sender, Object event)
	{
		if (event instanceof LocationEvent && ((LocationEvent) event).subscriberId == null)
		{
			// only own fixes attend points
			handler.post(new EventTask(6, this, event));
		}
		else if (event instanceof DeviceEvent && ((DeviceEvent) event).code == 16)
		{
			handler.post(new DeferredAction2(this, 4));
		}
	}

	/** Rebuilds the tour rows: name and state of every tour. */
	public void refreshTours()
	{
		tourList.removeAllViews();
		if (BridaVelSystem.dataStore == null)
		{
			return;
		}
		String[] states = getResources().getStringArray(R.array.welsafen_states);
		for (Object value : BridaVelSystem.dataStore.sortedDevices().values())
		{
			WelsaFen tour = (WelsaFen) value;
			WelsaFenControl control = new WelsaFenControl(getContext(), null);
			control.tour = tour;
			control.index = tour.id;
			control.label.setText(tour.state >= 0 && tour.state < states.length ? tour.name + " (" + states[tour.state] + ")" : tour.name);
			tourList.addView(control);
		}
	}

	/**
	 * A scanned tag: the not yet attended point with this id in a running tour (state 1) is marked
	 * attended, reported to the server and added to attendedPoints.
	 */
	public static void attendTag(UUID tagId)
	{
		if (BridaVelSystem.dataStore == null)
		{
			return;
		}
		for (Object value : BridaVelSystem.dataStore.devices.values())
		{
			WelsaFen tour = (WelsaFen) value;
			if (tour.state != 1 || tour.points == null)
			{
				continue;
			}
			for (Object pointValue : tour.points.values())
			{
				WelsaFenPoint point = (WelsaFenPoint) pointValue;
				if (tagId.equals(point.id) && (point.state & 1) == 0)
				{
					point.state |= 1;
					point.attendDate = new Date();
					SoundManager.playNotification(17);
					BridaVelSystem.updatePoint(point);
					TrackedObjectInfo info = new TrackedObjectInfo();
					info.sourceId = tour.id;
					info.targetId = point.id;
					info.status = 0;
					info.timestamp = point.attendDate.getTime();
					attendedPoints.add(info);
					BridaVelSystem.database.saveGuardCommand(info);
					return;
				}
			}
		}
	}
}

package com.bridavel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.TrackedObjectInfo;
import app.welsafen.WelsaFen;
import app.welsafen.WelsaFenPoint;

import java.text.DateFormat;
import java.util.Date;

/**
 * Opened after a tag was scanned: shows the guard-tour points attended so far
 * (WelsaFenLayout.attendedPoints), newest first, as "time  tour: point".
 */
public class TagActivity extends Activity
{
	public TextView pointsText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag);
		pointsText = (TextView) findViewById(R.id.tag_points);
		((Button) findViewById(R.id.tag_close)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StringBuilder text = new StringBuilder();
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		for (int i = WelsaFenLayout.attendedPoints.size() - 1; i >= 0; i--)
		{
			TrackedObjectInfo info = WelsaFenLayout.attendedPoints.get(i);
			String tourName = "";
			String pointName = "";
			WelsaFen tour = BridaVelSystem.dataStore == null ? null : (WelsaFen) BridaVelSystem.dataStore.devices.get(info.sourceId);
			if (tour != null)
			{
				tourName = tour.name;
				WelsaFenPoint point = tour.points == null ? null : (WelsaFenPoint) tour.points.get(info.targetId);
				if (point != null)
				{
					pointName = point.name;
				}
			}
			text.append(format.format(new Date(info.timestamp))).append("  ").append(tourName).append(": ").append(pointName).append('\n');
		}
		pointsText.setText(text.length() == 0 ? getString(R.string.string_general_no_control_points_set) : text.toString());
	}
}

package com.bridavel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.protocol.LogEntry;
import app.ui.ActionClickListener;
import app.ui.AppLog;

/**
 * The debug screen: the recent log lines (AppLog.recentLogs), oldest first, and a close button
 * (ActionClickListener 1).
 */
public class DebugActivity extends Activity
{
	public TextView logView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button closeButton = new Button(this);
		closeButton.setText(android.R.string.ok);
		closeButton.setOnClickListener(new ActionClickListener(this, 1));
		root.addView(closeButton);
		ScrollView scroll = new ScrollView(this);
		logView = new TextView(this);
		scroll.addView(logView);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		StringBuilder text = new StringBuilder();
		synchronized (AppLog.recentLogs)
		{
			for (LogEntry entry : AppLog.recentLogs)
			{
				text.append(entry.text).append('\n');
			}
		}
		logView.setText(text);
	}
}

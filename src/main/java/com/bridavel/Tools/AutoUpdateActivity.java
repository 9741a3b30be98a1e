package com.bridavel.Tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.events.DownloadProgressEvent;
import app.events.EventListener;
import app.ui.ActionClickListener;
import app.ui.DeferredAction2;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;

/**
 * Shows the download of an application update (version DeviceHelper.updateName, size
 * DeviceHelper.updateCode bytes). Download progress (EventTask 27) fills the bar and installs the
 * package at 100 %; the cancel button (ActionClickListener 7) stops the transfer and returns to the
 * login screen; the back key (DeferredAction2 9) cancels it too.
 */
public class AutoUpdateActivity extends Activity implements EventListener
{
	public ProgressBar progressBar;
	public boolean succeeded;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.auto_update);
		((TextView) findViewById(R.id.update_title)).setText(getString(R.string.app_update) + " " + DeviceHelper.updateName
				+ " (" + DeviceHelper.formatMegabytes(DeviceHelper.updateCode) + ")");
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		progressBar.setMax(100);
		progressBar.setProgress(DeviceHelper.updateState);
		((Button) findViewById(R.id.update_cancel)).setOnClickListener(new ActionClickListener(this, 7));
		DeviceHelper.active = true;
		BridaVelSystem.statusEvents.addListener(this);
		// A download that ended before this screen listened is installed now.
		if (DeviceHelper.updateState == 100)
		{
			DownloadProgressEvent done = new DownloadProgressEvent();
			done.percent = 100;
			OnEvent(this, done);
		}
	}

	/** The back key cancels the update (DeferredAction2 9). */
	@Override
	public void onBackPressed()
	{
		handler.post(new DeferredAction2(this, 9));
	}

	@Override
	protected void onDestroy()
	{
		BridaVelSystem.statusEvents.removeListener(this);
		super.onDestroy();
	}

	@Override
	public synchronized void OnEvent(Object sender, Object event)
	{
		if (event instanceof DownloadProgressEvent)
		{
			if (((DownloadProgressEvent) event).percent == 100)
			{
				if (succeeded)
				{
					return;
				}
				succeeded = true;
			}
			handler.post(new EventTask(27, this, event));
		}
	}
}

package com.bridavel.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.storage.AppStorage;
import app.ui.ActionClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file: lists a folder (extra "START_PATH", else the app's external folder) under the
 * title of extra "CAPTION"; a folder opens, a file returns its path as "RESULT_PATH" with
 * RESULT_OK. Cancel (ActionClickListener 8) returns RESULT_CANCELED.
 */
public class FileDialog extends Activity implements AdapterView.OnItemClickListener
{
	public File currentDir;
	public final ArrayList<File> entries = new ArrayList<File>();
	public ArrayAdapter<String> adapter;
	public TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		root.addView(titleView);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new ActionClickListener(this, 8));
		root.addView(cancelButton);
		setContentView(root);

		String start = getIntent().getStringExtra("START_PATH");
		if (start == null)
		{
			start = AppStorage.getExternalDir();
		}
		showFolder(new File(start == null ? "/" : start));
	}

	public void showFolder(File dir)
	{
		currentDir = dir;
		String caption = getIntent().getStringExtra("CAPTION");
		titleView.setText(caption != null ? caption : dir.getAbsolutePath());
		entries.clear();
		adapter.clear();
		if (dir.getParentFile() != null)
		{
			entries.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] files = dir.listFiles();
		if (files != null)
		{
			Arrays.sort(files);
			for (File file : files)
			{
				entries.add(file);
				adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		File chosen = entries.get(position);
		if (chosen.isDirectory())
		{
			showFolder(chosen);
			return;
		}
		getIntent().putExtra("RESULT_PATH", chosen.getAbsolutePath());
		setResult(RESULT_OK, getIntent());
		finish();
	}
}

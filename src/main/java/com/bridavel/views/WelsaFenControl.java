package com.bridavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.WelsaFenClickListener;
import app.welsafen.WelsaFen;

import com.bridavel.R;

import java.util.UUID;

/**
 * One guard-tour row: the tour's name and three buttons, scan a tag (WelsaFenClickListener 0),
 * start the tour (1) and cancel it (2). The owner sets tour, index (the tour's id in the data
 * store) and the label text.
 */
public class WelsaFenControl extends LinearLayout {

	public WelsaFen tour = null;
	public UUID index = null;
	public final TextView label;

	public WelsaFenControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		label = new TextView(context);
		addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		int[] names = { R.string.welsafen_scan, R.string.welsafen_start, R.string.welsafen_cancel };
		for (int mode = 0; mode < names.length; mode++) {
			DialogButton button = new DialogButton(context);
			button.setLabel(getResources().getString(names[mode]));
			button.setOnClickListener(new WelsaFenClickListener(this, mode));
			addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

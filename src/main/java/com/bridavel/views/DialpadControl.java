package com.bridavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.DialpadClickListener;

import com.bridavel.R;

/**
 * Dialpad shown over the PTT panel (layout dialpad): the number typed so far, twelve keys, and
 * send and close buttons. Keys append their label (DialpadClickListener 0), send plays the digits
 * as DTMF into the call (1), close removes the pad (2).
 */
public class DialpadControl extends LinearLayout {

	public static final String[][] KEYS = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" }, { "*", "0", "#" } };

	public final TextView display;

	public DialpadControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.dialpad_background));

		display = new TextView(context);
		display.setGravity(Gravity.CENTER);
		display.setTextSize(0, getResources().getDimension(R.dimen.dialpad_display_text_size));
		display.setTextColor(getResources().getColor(R.color.dialpad_text));
		addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (String[] row : KEYS) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (String key : row) {
				DialogButton button = new DialogButton(context);
				button.setLabel(key);
				button.setOnClickListener(new DialpadClickListener(this, 0));
				line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		LinearLayout actions = new LinearLayout(context);
		actions.setOrientation(HORIZONTAL);
		DialogButton send = new DialogButton(context);
		send.setLabel(getResources().getString(R.string.dialpad_send));
		send.setOnClickListener(new DialpadClickListener(this, 1));
		actions.addView(send, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		DialogButton close = new DialogButton(context);
		close.setLabel(getResources().getString(R.string.dialpad_close));
		close.setOnClickListener(new DialpadClickListener(this, 2));
		actions.addView(close, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}

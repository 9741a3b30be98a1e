package com.bridavel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Button of the dialogs and panels: an optional icon above a text label. The label text and the
 * icon come from the layout's android:text and android:src, and can be changed later with
 * setLabel and setImage.
 */
public class DialogButton extends LinearLayout {

	public final ImageView iconView;
	public final TextView label;

	public DialogButton(Context context) {
		this(context, null);
	}

	public DialogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);

		iconView = new ImageView(context);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);

		CharSequence text = null;
		Drawable icon = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src, android.R.attr.text });
			icon = a.getDrawable(0);
			text = a.getText(1);
			a.recycle();
		}
		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setVisibility(GONE);
		}
		if (text != null) {
			label.setText(text);
		} else {
			label.setVisibility(GONE);
		}
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the drawable with the given resource id as the icon.
	 */
	public void setImage(int resId) {
		iconView.setImageResource(resId);
		iconView.setVisibility(VISIBLE);
	}

	/**
	 * Shows the given text as the label.
	 */
	public void setLabel(String text) {
		label.setText(text);
		label.setVisibility(VISIBLE);
	}
}

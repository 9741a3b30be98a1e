package com.bridavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionClickListener;
import app.welsafen.ContactInfo;

import com.bridavel.R;

/**
 * One row of the SIP contact list: the contact's name. A tap is handled by ActionClickListener
 * action 12.
 */
public class SIPContact extends LinearLayout {

	public ContactInfo contact = null;
	public final TextView nameView;

	public SIPContact(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		nameView = new TextView(context);
		nameView.setTextSize(0, getResources().getDimension(R.dimen.sip_contact_text_size));
		addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setClickable(true);
		setOnClickListener(new ActionClickListener(this, 12));
	}
}

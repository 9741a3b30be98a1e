package com.bridavel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.ui.ActionClickListener;
import com.bridavel.views.DialogButton;

/**
 * The contacts panel of the main screen (MainActivity.contactsPanel): the main menu fills its list
 * with SIP and fleet contacts (MultiTypeCallback kind 3); its close button hides it
 * (ActionClickListener 4).
 */
public class SIPContacts extends LinearLayout
{
	public SIPContacts(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		DialogButton closeButton = (DialogButton) findViewById(R.id.contacts_close);
		closeButton.setImage(R.drawable.ic_action_cancel);
		closeButton.setOnClickListener(new ActionClickListener(this, 4));
	}
}

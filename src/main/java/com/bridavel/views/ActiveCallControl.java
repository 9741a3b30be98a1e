package com.bridavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * One row of the audio-call panel (layout call_control). It keeps the id of the call it shows;
 * the panel fills in the name and the picture.
 */
public class ActiveCallControl extends LinearLayout {

	public UUID callId = null;

	public ActiveCallControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.bridavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;

import java.util.UUID;

/**
 * One row of the audio-call panel (layout call_control). It keeps the id of the call it shows;
 * the panel fills in the name and the picture. Its hang-up button ends that call.
 */
public class ActiveCallControl extends LinearLayout {

	public UUID callId = null;

	public ActiveCallControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.call_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BridaVelSystem.hangUp(callId);
			}
		});
	}
}

package com.bridavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.SOSNotificationClickListener;

import com.bridavel.R;
import com.bridavel.client.audiovideo.SoundManager;

/**
 * Banner of the main screen (id main_sos_notification) shown while another user's SOS alert is
 * on. "Mute" stops the alert sound (SOSNotificationClickListener 0), "close" hides the banner (1).
 */
public class SOSNotification extends LinearLayout {

	public final TextView messageView;

	public SOSNotification(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(getResources().getColor(R.color.sos_notification_background));

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(getResources().getColor(R.color.sos_button_text));
		messageView.setText(R.string.sos_notification_text);
		addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		DialogButton mute = new DialogButton(context);
		mute.setLabel(getResources().getString(R.string.sos_notification_mute));
		mute.setOnClickListener(new SOSNotificationClickListener(this, 0));
		buttons.addView(mute, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		DialogButton close = new DialogButton(context);
		close.setLabel(getResources().getString(R.string.sos_notification_close));
		close.setOnClickListener(new SOSNotificationClickListener(this, 1));
		buttons.addView(close, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the banner on top of the screen.
	 */
	public final void showAlert() {
		setVisibility(VISIBLE);
		bringToFront();
	}

	/**
	 * Stops the alert sound and vibration.
	 */
	public static void stopAlert() {
		SoundManager.stopSounds();
	}

	/**
	 * Stops the alert and hides the banner.
	 */
	public final void hide() {
		stopAlert();
		setVisibility(GONE);
	}
}

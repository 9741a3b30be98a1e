package com.bridavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.events.AlarmClearedEvent;
import app.events.EventListener;
import app.protocol.EmergencyMessage;
import app.ui.DispatchTask;
import app.ui2.SOSButtonTask;
import app.welsafen.ClientSession;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;

import java.util.Timer;
import java.util.UUID;

/**
 * On-screen SOS button. A long press sends START_EMERGENCY (79) and makes the button blink every
 * 500 ms (app.ui.DispatchTask kind 10, DeferredAction2 16) until the alarm is cleared. A cleared
 * alarm (AlarmClearedEvent) runs app.ui2.DispatchTask kind 1 and SOSButtonTask on the button's
 * handler.
 */
public class SOSButton extends View implements View.OnLongClickListener, EventListener {

	public static final long BLINK_MILLIS = 500;

	public boolean flashing = false;
	public int pressState = 0;
	public Handler handler = null;
	public Timer blinkTimer = null;
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SOSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(getResources().getColor(R.color.sos_button_text));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDimension(R.dimen.sos_button_text_size));
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		ClientSession session = BridaVelSystem.session;
		if (session == null) {
			return false;
		}
		EmergencyMessage message = new EmergencyMessage(79, (byte) 0);
		message.emergencyId = UUID.randomUUID();
		message.profileId = BridaVelSystem.currentProfileId;
		message.reason = 0;
		session.sendEvent(message);
		BridaVelSystem.sosActive = true;
		startFlashing();
		return true;
	}

	public final void startFlashing() {
		flashing = true;
		if (blinkTimer == null) {
			blinkTimer = new Timer();
			blinkTimer.schedule(new DispatchTask(this, 10), BLINK_MILLIS, BLINK_MILLIS);
		}
		invalidate();
	}

	public final void stopBlinkTimer() {
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		pressState = 0;
	}

	@Override
	public void OnEvent(Object sender, Object args) {
		if (args instanceof AlarmClearedEvent) {
			// ClientSession has already dropped ownAlarmId when the cleared alarm was ours.
			BridaVelSystem.sosActive = BridaVelSystem.ownAlarmId != null;
			handler.post(new app.ui2.DispatchTask(1, this, args));
			handler.post(new SOSButtonTask(this, 0));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BridaVelSystem.alarmClearedDispatcher.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		BridaVelSystem.alarmClearedDispatcher.removeListener(this);
		stopBlinkTimer();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!flashing && blinkTimer != null) {
			stopBlinkTimer();
		}
		fillPaint.setColor(getResources().getColor(flashing && pressState == 1 ? R.color.sos_button_flash : R.color.sos_button_idle));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, Math.min(cx, cy), fillPaint);
		canvas.drawText(getResources().getString(R.string.sos_button_label), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
	}
}

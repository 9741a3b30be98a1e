package com.bridavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.PTTLayout;
import com.bridavel.R;

/**
 * Round push-to-talk button. Touching it asks for the floor on the PTT panel's selected target,
 * lifting the finger gives the floor back. The owner sets idle/talking/listening from the call
 * state; the colour shows that state (talking wins, then pressed). With supportsPanning a drag moves
 * the button.
 */
public class PTTButton extends View {

	public boolean supportsPanning = false;
	public boolean idle = true;
	public boolean talking = false;
	public boolean listening = false;
	public volatile boolean pressed = false;
	public volatile boolean interrupted = false;

	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public float downRawX = 0;
	public float downRawY = 0;
	public boolean panning = false;

	public PTTButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(getResources().getColor(R.color.ptt_button_text));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDimension(R.dimen.ptt_button_text_size));
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				panning = false;
				press();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (supportsPanning) {
					float dx = event.getRawX() - downRawX;
					float dy = event.getRawY() - downRawY;
					// A drag longer than a quarter of the button's width moves the button and
					// gives the floor back.
					if (!panning && Math.hypot(dx, dy) > getWidth() / 4f) {
						panning = true;
						release();
					}
					if (panning) {
						setTranslationX(getTranslationX() + dx);
						setTranslationY(getTranslationY() + dy);
						downRawX = event.getRawX();
						downRawY = event.getRawY();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				release();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Asks for the floor on the PTT panel's selected target (type 0 for a user, 2 for a group).
	 */
	public final void press() {
		if (pressed) {
			return;
		}
		pressed = true;
		interrupted = false;
		PTTLayout layout = MainActivity.pttLayout;
		if (layout != null && layout.selectedId != null) {
			BridaVelSystem.sendStatus(layout.selectedId, (byte) (layout.selectedMode == 3 ? 2 : 0));
		}
		invalidate();
	}

	/**
	 * Gives the floor back (type 1 for a user, 3 for a group). Nothing happens when the button is
	 * not pressed.
	 */
	public final void release() {
		if (!pressed) {
			return;
		}
		pressed = false;
		PTTLayout layout = MainActivity.pttLayout;
		if (layout != null && layout.selectedId != null) {
			BridaVelSystem.sendStatus(layout.selectedId, (byte) (layout.selectedMode == 3 ? 3 : 1));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color;
		int text;
		if (talking) {
			color = R.color.ptt_button_talking;
			text = R.string.ptt_button_talking;
		} else if (pressed && !interrupted) {
			color = R.color.ptt_button_pressed;
			text = R.string.ptt_button_pressed;
		} else if (listening) {
			color = R.color.ptt_button_listening;
			text = R.string.ptt_button_listening;
		} else {
			color = R.color.ptt_button_idle;
			text = R.string.ptt_button_idle;
		}
		fillPaint.setColor(getResources().getColor(color));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, Math.min(cx, cy), fillPaint);
		canvas.drawText(getResources().getString(text), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
	}
}

package com.bridavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bridavel.R;

/**
 * Download button of a chat media row. State 1: the file can be downloaded (a plain disc);
 * state 2: a download runs (a ring that fills with the progress, a stop square in the middle);
 * state 0: nothing to show. Progress is in percent.
 */
public class MediaDownloadButton extends ImageButton {

	public int state = 1;
	public int progress = 0;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF arcBounds = new RectF();

	public MediaDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0);
	}

	public final void setState(int state) {
		this.state = state;
		invalidate();
	}

	public final void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		if (state == 1) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.media_download_ready));
			canvas.drawCircle(cx, cy, radius, paint);
		} else if (state == 2) {
			float stroke = radius / 5f;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(getResources().getColor(R.color.media_download_track));
			canvas.drawCircle(cx, cy, radius - stroke / 2f, paint);
			paint.setColor(getResources().getColor(R.color.media_download_progress));
			arcBounds.set(cx - radius + stroke / 2f, cy - radius + stroke / 2f, cx + radius - stroke / 2f, cy + radius - stroke / 2f);
			canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, paint);
			paint.setStyle(Paint.Style.FILL);
			float half = radius / 3f;
			canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
		}
	}
}

/*
 * An image button showing one walkie's state: the empty icon while walkieId still equals the
 * constructor's value, otherwise a coloured rectangle under the walkie icon. It listens to the
 * shared state dispatcher only while attached, and posts device events as DispatchTask work to the
 * handler made in the constructor. setWalkieId takes the fill colour from a counted item in the
 * data store, then requests a redraw.
 */
package com.bridavel.views;

import device.hardware.DeviceHelper;

import app.welsafen.CountedItem;

import app.events.DeviceEvent;
import app.events.EventListener;

import app.ui2.DispatchTask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;

import java.util.UUID;

public class WalkieStatusButton extends ImageButton implements
		EventListener {
	public UUID walkieId = null;
	/**
	 * Created in the constructor, so it uses the constructing thread's looper and posted tasks run
	 * there.
	 */
	public Handler handler = null;
	public final Drawable emptyIcon = getResources().getDrawable(
			R.drawable.icon_large_no_walkie);
	public final Drawable walkieIcon = getResources().getDrawable(
			R.drawable.icon_large_walkie);
	public final Paint fillPaint = new Paint();
	public int fillColor = 0;

	public WalkieStatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainActivity mainActivity = DeviceHelper.mainActivity;
		// The all-zero id means that no walkie is registered
		walkieId = UUID.fromString("00000000-0000-0000-0000-000000000000");
		handler = new Handler();
	}

	@Override
	public final void OnEvent(Object sender, Object args) {
		// Events that are not DeviceEvent are dropped.
		if (args instanceof DeviceEvent)
			handler.post(new DispatchTask(2,
					this, (DeviceEvent) args));
	}

	public final void setWalkieId(UUID walkieId) {
		this.walkieId = walkieId;

		CountedItem item = (CountedItem) BridaVelSystem.dataStore.tags
				.get(this.walkieId);
		// When the lookup finds nothing, fillColor keeps its previous value.
		if (null != item)
			fillColor = item.count;

		invalidate();
	}

	@Override
	public final void onAttachedToWindow() {
		BridaVelSystem.stateDispatcher.addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	public final void onDetachedFromWindow() {
		BridaVelSystem.stateDispatcher.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public final void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Drawable icon = emptyIcon;
		// The empty icon's intrinsic size, centred in the view, is the base rect for both icons,
		// so the walkie icon is drawn at the empty icon's size.
		Rect base = new Rect(0, 0, icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight());
		base.offset((getWidth() - base.width()) / 2,
				(getHeight() - base.height()) / 2);

		MainActivity mainActivity = DeviceHelper.mainActivity;
		if (walkieId.equals(UUID.fromString("00000000-0000-0000-0000-000000000000"))) {
			icon.setBounds(base);
			icon.draw(canvas);
		} else {
			fillPaint.setColor(fillColor);
			fillPaint.setStyle(Paint.Style.FILL);
			Rect fill = new Rect(base);
			// Fill edges are 48ths of the base, so for a 96-pixel icon the rect spans x 4 to 80
			// and y 12 to 78; the walkie icon is then drawn on top.
			int l = fill.left + base.width() * 2 / 48;
			int t = fill.top + base.height() * 6 / 48;
			int r = fill.left + base.width() * 40 / 48;
			int b = fill.top + base.height() * 39 / 48;

			fill.top = t;
			fill.left = l;
			fill.right = r;
			fill.bottom = b;

			canvas.drawRect(fill, fillPaint);

			icon = walkieIcon;
			icon.setBounds(base);
			icon.draw(canvas);
		}
	}
}

/*
 * A bottom tab button that the user drags upward to grow from its collapsed size toward a larger
 * size near the screen centre, and flings to hand off to the matching full layout.
 * onAttachedToWindow must run before any touch or draw: it loads the icon, creates the paint and
 * bounds, and records the collapsed size and origin from the current layout params plus the
 * expanded size and centre targets. Each touch move builds new layout params. A release or cancel
 * calls collapse to restore the collapsed params, and a fling hides the button and shows the
 * layout picked by buttonType. expand runs a 500 ms animation that shrinks the view from the
 * centre back to the tab spot.
 */
package com.bridavel.views;

import app.ui2.TabButtonAnimationListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.bridavel.AudioLayout;
import com.bridavel.ChatLayout;
import com.bridavel.PTTLayout;
import com.bridavel.R;
import com.bridavel.VideoLayout;

public class TabBottomButton extends View implements android.view.GestureDetector.OnGestureListener {

	/**
	 * Screen size in pixels, read once in the constructor; centring and the video and text
	 * expanded sizes are computed from it.
	 */
	public DisplayMetrics metrics = null;	
	/**
	 * Upward drag distance in view pixels, start Y minus current Y, so it is positive when the
	 * finger moves up; reset to zero on down, up and cancel.
	 */
	public float touchOffset = 0;
	public float touchStartY = 0;	
	
	public LayoutParams layoutParams = null;
	
	/**
	 * Chosen once from the view's tag: "video", "audio", "text" or "ptt"; any other or missing tag
	 * leaves the default TYPE_VIDEO.
	 */
	public int buttonType = 0;
	final static int TYPE_VIDEO = 0;
	final static int TYPE_AUDIO = 1;
	final static int TYPE_TEXT 	= 2;
	final static int TYPE_PTT 	= 3;
	
	public Drawable icon = null;
	public Paint overlayPaint = null;
	public RectF bounds = null;
	
	public TabBottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = getResources().getDisplayMetrics();
		
		// contentEquals needs an exact, case-sensitive match, so a tag of "Video" falls through to
		// the default type.
		Object tag = getTag();
		if(null != tag && tag.toString().contentEquals("video")){
			buttonType = TYPE_VIDEO;
		}
		if(null != tag && tag.toString().contentEquals("audio")){
			buttonType = TYPE_AUDIO;
		}
		if(null != tag && tag.toString().contentEquals("text")){
			buttonType = TYPE_TEXT;
		}
		if(null != tag && tag.toString().contentEquals("ptt")){
			buttonType = TYPE_PTT;
		}
	}

	
	
	/**
	 * Expanded sizes come from the screen or from the audio or PTT layout during attach, and
	 * collapsed sizes and originX are copied from this view's own params there, so all stay zero
	 * until attach.
	 */
	public int expandedHeight = 0;
	public int expandedWidth = 0;
	public int collapsedHeight = 0;
	public int collapsedWidth = 0;
	
	/**
	 * Top offset that centres an expanded view vertically; during a drag it is also the bottom
	 * margin at which the button reaches full size.
	 */
	public int midpointY = 0;
	public int originX = 0;
	/**
	 * Left position that centres the expanded width; a drag moves X linearly from originX toward
	 * it.
	 */
	public int targetX = 0;
	
	public boolean expanded = false;

	
	public final void expand() {

		expanded = true;
		
		// New params with TOP gravity at the full expanded size, so the view starts large and
		// centred and the animators then shrink it.
		layoutParams = new LayoutParams(0, 0);
		layoutParams.bottomMargin = 0;
		layoutParams.height = expandedHeight;
		layoutParams.width = expandedWidth;
        layoutParams.gravity = Gravity.TOP;        
		setLayoutParams(layoutParams);

		// Integer division centres the view, e.g. a 1080-wide screen and an expanded width of 540
		// gives x = 270.
		setX((metrics.widthPixels - expandedWidth) / 2);
		setY((metrics.heightPixels - expandedHeight) / 2);
		// A top-left pivot keeps that corner fixed while scaling, so the x and y animators place
		// the shrunken view exactly at originX and at the bottom edge.
		setPivotX(0);
		setPivotY(0);
		setVisibility(VISIBLE);
		
		// Animate from the centre of the screen back to the collapsed tab position
		ObjectAnimator yValueAnimator = ObjectAnimator.ofFloat(this, "y", (metrics.heightPixels - collapsedHeight));
		ObjectAnimator xValueAnimator = ObjectAnimator.ofFloat(this, "x", originX);
		// Scale factors are collapsed over expanded size, so at the end the scaled view covers
		// exactly the collapsed footprint.
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", (float)collapsedWidth / expandedWidth);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", (float)collapsedHeight / expandedHeight);
		// Alpha ends at 1, so a view that was faded comes back fully opaque.
		ObjectAnimator alphaValueAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f);
	    
		int duration = 500;
		
	    scaleYAnimator.setDuration(duration);
	    scaleXAnimator.setDuration(duration);
	    yValueAnimator.setDuration(duration);
	    xValueAnimator.setDuration(duration);
	    
		alphaValueAnimator.setDuration(duration);
		
	    AnimatorSet set = new AnimatorSet();	    
	    set.setDuration(duration);
	    set.playTogether(scaleXAnimator, scaleYAnimator, yValueAnimator, xValueAnimator, alphaValueAnimator);
	    set.start();
	    
	    // The listener is attached to the x animator, which runs in the same set with the same
	    // duration as the others.
	    xValueAnimator.addListener(new TabButtonAnimationListener(this));
	}

	public final void collapse() {
	
		// Clearing expanded switches onDraw back to the icon.
		expanded = false;
		
		setScaleX(1);
		setScaleY(1);
		setX(originX);
		// With top at zero, setY(0) leaves a translation of zero, so the new BOTTOM|LEFT params
		// alone decide the vertical position after layout.
		setTop(0);
		setY(0);		
		
		layoutParams = new LayoutParams(0, 0);	
		layoutParams.bottomMargin = 0;
		layoutParams.height = collapsedHeight;
		layoutParams.width = collapsedWidth;			
		layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;        	
		setLayoutParams(layoutParams);
		
		setAlpha(1);
		setVisibility(VISIBLE);

	}
	
	@Override
	public final void onAttachedToWindow(){
		setBackgroundColor(getResources().getColor(R.color.BackgroundBlueNoAlpha));
		super.onAttachedToWindow();
		
		// Video and text expand to half the screen in each direction; audio and PTT copy the size
		// of their full layouts' params.
		if(buttonType == TYPE_VIDEO) {
			
			icon = getResources().getDrawable(R.drawable.icon_large_video);
			
			expandedHeight = metrics.heightPixels / 2;
			expandedWidth = metrics.widthPixels / 2;
			
		}
		else if(buttonType == TYPE_AUDIO) {
			
			icon = getResources().getDrawable(R.drawable.icon_large_audio);
		
			 // The context is cast to Activity, so the view must be inflated with an Activity
			 // context, and the audio layout must exist with FrameLayout params or the following
			 // lines throw.
			 AudioLayout tab = (AudioLayout) ((Activity)(getContext())).findViewById(R.id.audioLayout);
			LayoutParams layoutParams = (LayoutParams)tab.getLayoutParams(); 
			expandedHeight = layoutParams.height;
			expandedWidth = layoutParams.width;			
		}
		else if(buttonType == TYPE_TEXT) {
			
			icon = getResources().getDrawable(R.drawable.icon_large_message);
			
			expandedHeight = metrics.heightPixels / 2;
			expandedWidth = metrics.widthPixels / 2;	
			
		}
		else if(buttonType == TYPE_PTT) {
			
			icon = getResources().getDrawable(R.drawable.icon_large_wlkitlkt);
			
			PTTLayout tab = (PTTLayout) ((Activity)(getContext())).findViewById(R.id.pttLayout);	
			LayoutParams layoutParams = (LayoutParams)tab.getLayoutParams(); 
			expandedHeight = layoutParams.height;
			expandedWidth = layoutParams.width;			
						
		}
		
		// This view's own params give the collapsed size and left margin; they must be FrameLayout
		// params or the cast fails.
		layoutParams = (LayoutParams) getLayoutParams();
		// Example: a 1920-high screen with expandedHeight 960 gives midpointY = 960 - 480 = 480.
		midpointY = (metrics.heightPixels / 2) - (expandedHeight / 2);
		collapsedHeight = layoutParams.height;
		collapsedWidth = layoutParams.width;
		originX = layoutParams.leftMargin;	
		
		targetX = (metrics.widthPixels / 2) - (expandedWidth / 2);
	
		// Paint and bounds are made only on the first attach and reused after; alpha 20 of 255
		// keeps the white overlay faint.
		if (null == overlayPaint){
			overlayPaint = new Paint();
			overlayPaint.setColor(getResources().getColor(android.R.color.white));
			overlayPaint.setAlpha(20);
			overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			overlayPaint.setShadowLayer(1f, 1f, 1f,getResources().getColor(R.color.ContentTextColorNoAlpha));

		}
		if (null == bounds){
			bounds = new RectF();
		}
	}		
	
	@Override
	public final void onDraw(Canvas canvas){
		// While expanded only the translucent overlay fills the view; otherwise the icon is
		// stretched to the full view size, ignoring its aspect ratio.
		if (expanded){
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = getWidth();
			bounds.bottom = getHeight();
			canvas.drawRect(bounds, overlayPaint);
		}
		else{
			int left = 0;
			int top = 0;
			int right = getWidth();
			int bottom = getHeight();
			icon.setBounds(left, top, right, bottom);			
			icon.draw(canvas);
		}
		super.onDraw(canvas);

	}
	
	@Override
	public final boolean onDown(MotionEvent event) {
		return true;
	}

	public final GestureDetector gestureDetector = new GestureDetector(this);

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// getAction is compared without masking, so a second finger's pointer events match no case
		// and only reach the gesture detector.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			layoutParams = (LayoutParams) getLayoutParams();
			touchStartY = event.getY();
			touchOffset = 0;
			break;
		// Any release, cancel or outside touch snaps back to collapsed; the detector call below
		// runs afterwards, so a fling then hides the view.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			touchStartY = 0;
			touchOffset = 0;
			collapse();
			break;
		case MotionEvent.ACTION_MOVE:

			// expanded is set on every move, even one too short or downward to resize, so onDraw
			// shows the overlay at once.
			expanded = true;	

			// Dragging upwards grows the button towards the centre of the screen
			touchOffset = touchStartY - event.getY();
			layoutParams = new LayoutParams(0, 0);
			layoutParams.gravity = Gravity.BOTTOM;			
			// The fresh params start with a zero bottom margin, so newMargin equals touchOffset;
			// it must lie strictly between 0 and midpointY, otherwise the move is ignored and the
			// last size stays.
			float newMargin = (layoutParams.bottomMargin + touchOffset);
			if (newMargin < midpointY && newMargin > 0) {
				
				int mrg = (int) (newMargin);
				// Example: midpointY 480 and a drag of 240 give scale 0.5; with collapsed height
				// 120 and expanded 960, height = 120 + 840 * 0.5 = 540.
				float scale = mrg / (float)midpointY;

				layoutParams.bottomMargin = mrg;
				int old = getLayoutParams().height;
				layoutParams.height = collapsedHeight + (int)((expandedHeight - collapsedHeight) * scale);
				layoutParams.width = collapsedWidth + (int)((expandedWidth - collapsedWidth) * scale);	
				setLayoutParams(layoutParams);
				setX(originX + (int)((targetX - originX) * scale));				
				// Event Y is measured from the view's top, which shifts as the view grows, so the
				// start point moves by the height change to keep touchOffset tied to the finger;
				// growing from 120 to 540 adds 420.
				touchStartY -= old - layoutParams.height;
			}			
			break;
		}
		// Every event, including those handled above, also goes to the detector, and its result is
		// returned.
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// The button hides itself and the layout picked by buttonType takes over; audio uses
		// refreshVisibility instead of show.
		setVisibility(INVISIBLE);
		if(buttonType == TYPE_VIDEO) {
			 VideoLayout tab = (VideoLayout) ((Activity)(getContext())).findViewById(R.id.videoLayout);
			 tab.show();
		}
		else if(buttonType == TYPE_AUDIO) {
			AudioLayout tab = (AudioLayout) ((Activity)(getContext())).findViewById(R.id.audioLayout);
			tab.refreshVisibility();
		}
		else if(buttonType == TYPE_TEXT) {
			ChatLayout tab = (ChatLayout)((Activity)(getContext())).findViewById(R.id.chatLayout);
			tab.show();
		}
		else if(buttonType == TYPE_PTT) {
			PTTLayout tab = (PTTLayout) ((Activity)(getContext())).findViewById(R.id.pttLayout);
			tab.show();
		}
		
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent event) {

	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent event) {

	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

}

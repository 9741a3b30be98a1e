/*
 * Full-screen overlay that lists the active audio calls (type 0) as rows of call controls. While
 * attached to a window it listens for call-added and call-removed events and posts follow-up work
 * through its Handler. populateActiveCalls rebuilds the rows from BridaVelSystem.activeCalls.
 * refreshVisibility then either shows the overlay and sets the screen orientation through
 * DeviceHelper when any row exists, or hides it.
 */
package com.bridavel;

import app.ui.ActionClickListener;
import app.ui.DeferredAction2;

import app.welsafen.UserStatus;

import app.events.CallAddedEvent;
import app.events.CallEvent;
import app.events.CallRemovedEvent;
import app.events.EventListener;

import app.cache.ImageCache;

import device.hardware.DeviceHelper;

import app.fleet.call.ActiveCall;

import fleet.dispatch.EventTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavel.views.ActiveCallControl;
import com.bridavel.views.DialogButton;

import java.util.Collection;
import java.util.UUID;

public class AudioLayout extends FrameLayout implements EventListener
{
  /**
   * Created in onAttachedToWindow and null until the view is first attached; OnEvent posts through
   * it.
   */
  public Handler handler;

  public AudioLayout(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    ((DialogButton)findViewById(R.id.dialog_cancel)).setOnClickListener(new ActionClickListener(this, 0));
    // handler is set before the listeners are added, so OnEvent finds it.
    handler = new Handler();
    BridaVelSystem.callAddedDispatcher.addListener(this);
    BridaVelSystem.callRemovedEvents.addListener(this);
  }

  @Override
  public final void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Unsubscribes from both dispatchers so a detached view no longer receives call events; the
    // handler object is kept.
    BridaVelSystem.callAddedDispatcher.removeListener(this);
    BridaVelSystem.callRemovedEvents.removeListener(this);
  }

  /**
   * Only audio calls (type 0) are acted on. Add and remove events are not handled inline but
   * posted to the handler, so the work runs later on the thread that created it. Other event
   * types, including a plain CallEvent, are ignored.
   */
  @Override
  public final void OnEvent(Object sender, Object e)
  {
    if (e instanceof CallAddedEvent)
    {
      CallAddedEvent ev = (CallAddedEvent) e;
      if (ev.call.type == 0)
      {
        handler.post(new DeferredAction2(this, 0));
      }
      return;
    }
    if (e instanceof CallRemovedEvent)
    {
      CallRemovedEvent ev = (CallRemovedEvent) e;
      if (ev.call.type == 0)
      {
        handler.post(new EventTask(1, this, ev));
        return;
      }
      return;
    }
    if (e instanceof CallEvent)
    {
    }
  }

  /**
   * Rebuilds the panel from scratch and returns true when at least one audio call was added;
   * refreshVisibility uses that to choose between showing and hiding the overlay. The display size
   * drives both the overlay size and each row's height.
   */
  public final boolean populateActiveCalls()
  {
      LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      int cnt = 0;
      LinearLayout panel = (LinearLayout)findViewById(R.id.audio_content);
      Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);

      // Reset layout
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
      // Clamps the width to the screen: 1200 on a 1080-wide display becomes 1080. Negative values
      // such as MATCH_PARENT are below the width and are kept.
      lp.width = lp.width > size.x ? size.x : lp.width;
      int bottomMargin = (int) getResources().getDimension(R.dimen.audioview_bottom_margin);
      lp.height = size.y;
      this.setLayoutParams(lp);

      // Remove All Active Calls
      panel.removeAllViews();

      // Rows are cleared first, so repeated calls never duplicate them; calls of other types are
      // skipped and not counted.
      for (ActiveCall ac : (Collection<ActiveCall>) BridaVelSystem.activeCalls.values())
      {
          if (ac.type == 0)
          {
              ActiveCallControl cc;
              cc = (ActiveCallControl) inflater.inflate(R.layout.call_control, null);
              cc.callId = ac.callId;

              // When this device owns the call, the row shows the peer's name and avatar;
              // otherwise it shows the owner's.
              boolean incoming = BridaVelSystem.deviceUuid.equals(ac.ownerId);
              String displayName = incoming ? ac.peerName : ac.displayName;
              TextView displayNameView = (TextView) cc.findViewById(R.id.name);
              if (displayNameView != null)
              {
                  displayNameView.setText(displayName);
              }
              UUID userId = incoming ? ac.peerId : ac.ownerId;
              UserStatus selectedUserStatus = (UserStatus) BridaVelSystem.dataStore.users.get(userId);
              if (selectedUserStatus != null)
              {
                  // The avatar is set only from the in-memory image cache; on a cache miss or an
                  // unknown user the inflated layout's image stays as it is. Bytes that fail to
                  // decode fall back to the worker pin icon.
                  if (ImageCache.cache.contains(selectedUserStatus.avatarHash))
                  {
                      // We have this photo in memory cache. We'll use it.
                      byte[] imageBytes = (byte[]) ImageCache.cache.get(selectedUserStatus.avatarHash);
                      // Get the image
                      ImageView image = (ImageView) cc.findViewById(R.id.dialog_image);
                      if (image != null)
                      {
                          Bitmap resizedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                          if (resizedImage != null)
                          {
                              image.setImageBitmap(resizedImage);
                          } else
                          {
                              image.setImageResource(R.drawable.gt_icon_workerpin);
                          }
                      }
                  }
              }
              panel.addView(cc);

              // Inflating with a null parent leaves the row without layout params, so they are
              // read after addView, which gives it the panel's params. Example: display height
              // 1920, panel top margin 100 and bottom margin dimension 80 give a row height of
              // 1740.
              LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) cc.getLayoutParams();
              if (pp != null)
              {
                  FrameLayout.LayoutParams lpo = (FrameLayout.LayoutParams) panel.getLayoutParams();
                  pp.height = size.y - lpo.topMargin - bottomMargin;

                  cc.setLayoutParams(pp);
              }

              ++cnt;
          }
      }

      return cnt != 0;
  }

  /**
   * Shows the panel for an audio call (type 0); minimized hides it, leaving the call running.
   */
  public final void showCall(ActiveCall call, boolean minimized)
  {
      if (call.type != 0)
      {
          return;
      }
      // A minimized call only hides the overlay; the rows are left untouched until the next
      // refresh.
      if (minimized)
      {
          setVisibility(GONE);
          return;
      }
      refreshVisibility();
  }

  /**
   * Orientation is set through DeviceHelper.mainActivity with true while rows are shown and false
   * when none remain; bringToFront keeps the overlay above its siblings.
   */
  public final void refreshVisibility()
  {
	  if (populateActiveCalls())
	  {
			 setVisibility(VISIBLE);
	          bringToFront();
	          DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity,true);

	  }
	  else
	  {
	    DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity,false);

	    setVisibility(GONE);
	  }
  }

}

package com.bridavel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.events.CallEvent2;
import app.events.EventListener;
import app.fleet.call.ActiveCall;
import app.protocol.ChannelMessage;
import app.ui.DeferredAction2;
import app.ui.PttClickListener;
import com.bridavel.views.DialogButton;
import com.bridavel.views.PTTButton;
import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;

import java.util.Timer;
import java.util.UUID;

/**
 * The push-to-talk panel: the PTT button on the selected target (selectedId/Mode/Label, set from
 * the action menu; defaultId/Mode is the first target chosen), the peer of the running PTT call
 * (callId, peerId, peerName, groupId) and the talk timer (active, elapsedSeconds, timer ticking
 * DispatchTask 3 once a second). It follows the PTT calls' events (CallEvent2 on notificationDispatcher).
 */
public class PTTLayout extends FrameLayout implements EventListener
{
	public PTTButton pttButton;
	public TextView targetText;
	public TextView stateText;

	public UUID selectedId;
	public int selectedMode;
	public String selectedLabel;
	public UUID defaultId;
	public int defaultMode;

	public UUID callId;
	public UUID peerId;
	public String peerName;
	public UUID groupId;
	public int mode;
	public int updateType;

	public boolean active;
	public int elapsedSeconds;
	public Timer timer;
	public Handler handler;

	public PTTLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		pttButton = (PTTButton) findViewById(R.id.ptt_button);
		targetText = (TextView) findViewById(R.id.ptt_target);
		stateText = (TextView) findViewById(R.id.ptt_state);
		((DialogButton) findViewById(R.id.ptt_hangup)).setOnClickListener(new PttClickListener(this, 0));
		((DialogButton) findViewById(R.id.ptt_close)).setOnClickListener(new PttClickListener(this, 1));
		((DialogButton) findViewById(R.id.ptt_select_group)).setOnClickListener(new PttClickListener(this, 3));
		((DialogButton) findViewById(R.id.ptt_dialpad)).setOnClickListener(new PttClickListener(this, 4));
		((DialogButton) findViewById(R.id.ptt_dialpad)).setLabel(getResources().getString(R.string.dialpad_open));
		((DialogButton) findViewById(R.id.ptt_hangup)).setImage(R.drawable.ic_hangup);
		((DialogButton) findViewById(R.id.ptt_close)).setImage(R.drawable.ic_action_cancel);
		((DialogButton) findViewById(R.id.ptt_select_group)).setImage(R.drawable.ic_flag);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		handler = new Handler();
		BridaVelSystem.notificationDispatcher.addListener(this);
		BridaVelSystem.statusEvents.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		BridaVelSystem.notificationDispatcher.removeListener(this);
		BridaVelSystem.statusEvents.removeListener(this);
	}

	/** The selected target outlives a re-created main screen (a settings job recreates it). */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle state = new Bundle();
		state.putParcelable("view", super.onSaveInstanceState());
		state.putSerializable("selectedId", selectedId);
		state.putInt("selectedMode", selectedMode);
		state.putString("selectedLabel", selectedLabel);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		Bundle saved = (Bundle) state;
		super.onRestoreInstanceState(saved.getParcelable("view"));
		selectedId = (UUID) saved.getSerializable("selectedId");
		selectedMode = saved.getInt("selectedMode");
		selectedLabel = saved.getString("selectedLabel");
	}

	/**
	 * Events of the user (1) and group (3) PTT calls: the own talk granted starts the talk timer (EventTask 19) and
	 * its release resets the button (DeferredAction2 6); another talker is shown by name until he releases; the
	 * call's end clears the panel. EventTask 18 then opens and refreshes the panel. A lost link ends the calls
	 * ("Disconnected" on statusEvents): the talk is reset and the panel shows idle.
	 */
	@Override
	public void OnEvent(Object sender, Object event)
	{
		// statusEvents carries the strings of every session: only the current one's lost link ends its talks.
		if ("Disconnected".equals(event) && handler != null && sender == BridaVelSystem.session)
		{
			handler.post(new DeferredAction2(this, 6));
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showIdle(true);
				}
			});
			return;
		}
		if (!(event instanceof CallEvent2) || handler == null)
		{
			return;
		}
		final CallEvent2 e = (CallEvent2) event;
		final ActiveCall call = e.call;
		if (call.type != 1 && call.type != 3)
		{
			return;
		}
		final boolean own = e.userId != null && e.userId.equals(BridaVelSystem.deviceUuid);
		if (own && (e.type == 1 || e.type == 5))
		{
			ChannelMessage talk = new ChannelMessage(0, (byte) 0);
			talk.callId = call.callId;
			talk.peerId = call.peerId;
			talk.peerName = call.peerName;
			handler.post(new EventTask(19, this, talk));
		}
		else if (own && (e.type == 2 || e.type == 6))
		{
			handler.post(new DeferredAction2(this, 6));
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (call.type == 3)
				{
					groupId = call.peerId;
				}
				if (!own && (e.type == 1 || e.type == 5))
				{
					callId = call.callId;
					peerId = e.userId;
					peerName = e.peerName;
				}
				else if (!own && (e.type == 2 || e.type == 6) && call.callId.equals(callId))
				{
					peerId = null;
					peerName = null;
				}
				else if ((e.type == 3 || e.type == 7) && call.callId.equals(callId))
				{
					showIdle(true);
				}
			}
		});
		handler.post(new EventTask(18, this, e));
	}

	/** Opens the panel and keeps the screen on while it is shown. */
	public void show()
	{
		setVisibility(View.VISIBLE);
		DeviceHelper.setKeepScreenOn(true);
		refresh();
	}

	/** The PTT key went down: the panel opens and the button asks for the floor. */
	public void startTalk()
	{
		if (getVisibility() != View.VISIBLE)
		{
			show();
		}
		pttButton.press();
		refresh();
	}

	/**
	 * Ends the own talk: the button gives the floor back and the talk timer stops. timedOut is true
	 * when the 60 s talk limit ended it.
	 */
	public void finishTalk(boolean timedOut)
	{
		pttButton.release();
		stopTimer();
		refresh();
		if (timedOut)
		{
			stateText.setText(getResources().getString(R.string.call_ended));
		}
	}

	/** Clears the button and the talk timer; the call and its peer stay. */
	public void resetPtt()
	{
		pttButton.pressed = false;
		pttButton.interrupted = false;
		pttButton.talking = false;
		pttButton.listening = false;
		stopTimer();
		refresh();
	}

	private void stopTimer()
	{
		active = false;
		elapsedSeconds = 0;
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/** Shows the idle state; with clearCall the ended call and its peer are forgotten too. */
	public void showIdle(boolean clearCall)
	{
		pttButton.idle = true;
		pttButton.talking = false;
		pttButton.listening = false;
		if (clearCall)
		{
			callId = null;
			peerId = null;
			peerName = null;
		}
		refresh();
	}

	/** Shows the target, the call peer and the talk state with its elapsed seconds. */
	public void refresh()
	{
		if (targetText == null)
		{
			return;
		}
		targetText.setText(selectedLabel == null ? "" : selectedLabel);
		String state;
		if (active)
		{
			state = getResources().getString(R.string.status_talking) + " " + elapsedSeconds + getResources().getString(R.string.second);
		}
		else if (callId != null && peerName != null)
		{
			state = peerName;
		}
		else
		{
			state = "";
		}
		stateText.setText(state);
		pttButton.idle = !active && callId == null;
		pttButton.talking = active;
		pttButton.invalidate();
	}
}

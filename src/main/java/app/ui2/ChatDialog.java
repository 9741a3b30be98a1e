package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.CallEndedEvent;
import app.events.EventListener;
import app.fleet.call.PendingCall;

import com.bridavel.BridaVelSystem;
import device.hardware.DeviceHelper;

import com.bridavel.R;
import com.bridavel.views.DialogButton;

/**
 * Call prompt. callType 0 (voice) and 2 (alert) are calls this user places: the dialog shows the
 * peer and a cancel button, which cancels the dialog (its OnCancelListener). callType 1 (direct)
 * and 3 (group) are incoming calls: accept sets result 3, reject sets result 4, and both dismiss
 * (the OnDismissListener reads the result). An outgoing prompt invites its call and closes on the
 * server's answer, opening the call's panel when it is accepted; any prompt closes when its call
 * is removed (refused, withdrawn or ended).
 */
public final class ChatDialog extends Dialog implements View.OnClickListener, EventListener {
  public PendingCall  call = null;
  public int          callType = 0;
  public int          result = 0;

  public DialogButton acceptButton = null;
  public DialogButton rejectButton = null;
  private Handler handler;

  public ChatDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Context context = getContext();
    boolean incoming = callType == 1 || callType == 3;

    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setGravity(Gravity.CENTER_HORIZONTAL);
    root.setBackgroundColor(context.getResources().getColor(R.color.chat_dialog_background));

    int titleId;
    if (callType == 1) titleId = R.string.chat_dialog_incoming_direct;
    else if (callType == 3) titleId = R.string.chat_dialog_incoming_group;
    else if (callType == 2) titleId = R.string.chat_dialog_outgoing_alert;
    else titleId = R.string.chat_dialog_outgoing_voice;
    TextView title = new TextView(context);
    title.setGravity(Gravity.CENTER);
    title.setText(titleId);
    root.addView(title);

    TextView peer = new TextView(context);
    peer.setGravity(Gravity.CENTER);
    if (call != null) {
      // An incoming call names its owner; an outgoing one the peer being called.
      String name = incoming ? call.displayName : call.peerName;
      peer.setText(name == null ? "" : name);
    }
    root.addView(peer);

    LinearLayout buttons = new LinearLayout(context);
    buttons.setOrientation(LinearLayout.HORIZONTAL);
    if (incoming) {
      acceptButton = new DialogButton(context);
      acceptButton.setLabel(context.getString(R.string.chat_dialog_accept));
      acceptButton.setOnClickListener(this);
      buttons.addView(acceptButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }
    rejectButton = new DialogButton(context);
    rejectButton.setLabel(context.getString(incoming ? R.string.chat_dialog_reject : R.string.chat_dialog_cancel));
    rejectButton.setOnClickListener(this);
    buttons.addView(rejectButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    setContentView(root);

    if (call != null) {
      handler = new Handler();
      call.onRemoved.addListener(this);
      if (!incoming) {
        call.onPttEvent.addListener(this);
        BridaVelSystem.requestCall(call);
      }
    }
  }

  @Override
  public void OnEvent(Object sender, final Object event) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!isShowing()) {
          return;
        }
        dismiss();
        if (event instanceof CallEndedEvent && ((CallEndedEvent) event).response == 0 && DeviceHelper.mainActivity != null) {
          DeviceHelper.mainActivity.openChat(call);
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (v == acceptButton) {
      result = 3;
      dismiss();
    } else if (callType == 1 || callType == 3) {
      result = 4;
      dismiss();
    } else {
      cancel();
    }
  }
}

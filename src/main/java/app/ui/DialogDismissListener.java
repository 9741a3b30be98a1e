package app.ui;

import android.content.DialogInterface;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;

import app.fleet.call.PendingCall;
import app.ui2.ChatDialog;
import fleet.dispatch.EventTask;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final EventTask host;
    public final ChatDialog state;

    public DialogDismissListener(EventTask host, ChatDialog state) {
        super();
        this.host = host;
        this.state = state;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Result 3 accepts the pending call through the activity, and result 4 sets the call's
        // event state to 3 and ends it. Any other result leaves the call untouched. The casts require the
        // host's target to be a MainActivity and its payload a PendingCall.
        if(this.state.result == 3) {
            ((MainActivity)this.host.target).acceptCall(((PendingCall)this.host.payload));
        }
        else if(this.state.result == 4) {
            ((MainActivity)this.host.target).database.setEstate(((PendingCall)this.host.payload).callId, 3);
            // The rejected call leaves the call table, and the caller is told (CALL_CONTROL).
            BridaVelSystem.hangUp(((PendingCall)this.host.payload).callId);

        }
    }
}

package app.ui2;

import android.content.DialogInterface;

import com.bridavel.BridaVelSystem;

/**
 * Maps a dialog id to its cancel handling. Cancelling an outgoing call prompt (ChatDialog) ends the
 * prompt's call.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int dialogId;

    public DialogCancelListener(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Ids 0, 1 and 2 have their own handlers, and any other id goes to releaseCancel.
        switch(dialogId){
            case 0: {
                resetCancel(dialog);
                return;
            }
            case 1:
                logCancel(dialog);
                return;
            case 2:
                notifyCancel(dialog);
                return;
            default:
                releaseCancel(dialog);
                return;
        }
    }

    private void resetCancel(DialogInterface dialog){
        endCall(dialog);
    }

    private void logCancel(DialogInterface dialog){
        endCall(dialog);
    }

    private void notifyCancel(DialogInterface dialog){
        endCall(dialog);
    }

    private void releaseCancel(DialogInterface dialog){
        endCall(dialog);
    }

    private static void endCall(DialogInterface dialog){
        // The guard-tour cancel dialog's "No" (id 3) is a plain dialog with no call.
        if (dialog instanceof ChatDialog && ((ChatDialog) dialog).call != null) {
            BridaVelSystem.hangUp(((ChatDialog) dialog).call.callId);
        }
    }
}

package app.ui;

import android.content.DialogInterface;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;

import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;
import app.events.ConnectionState;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final EventTask context;

    /**
     * Constructs a click callback for the given confirmation dialog and action.
     *
     * @param context dialog state captured when the callback is created
     * @param action action tag selecting the confirmation outcome
     */
    public ConfirmClickListener(EventTask context, int action) {
        this.action = action;
        this.context = context;
    }

    /**
     * Handles the selected confirmation button by requesting a status refresh,
     * retrying the connection, or accepting an automatic update.
     *
     * @param dialog active Android dialog instance
     * @param which Android button identifier selected by the user
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConnectionState connectionState;
        MainActivity mainActivity;

        switch(action) {
            case 0:
                // Requires context.payload to be a ConnectionState. When connected, a status
                // request goes out only if a session exists. Otherwise context.target must be a
                // MainActivity to reconnect.
                connectionState = (ConnectionState) context.payload;
                if (connectionState.connected) {
                    if (BridaVelSystem.session != null) {
                        BridaVelSystem.session.requestStatus();
                    }
                } else {
                    mainActivity = (MainActivity) context.target;
                    mainActivity.reconnect();
                }
                break;
            // Every action other than 0 starts the automatic update, with the same payload and
            // target requirements.
            default:
                connectionState = (ConnectionState) context.payload;
                mainActivity = (MainActivity) context.target;
                DeviceHelper.startAutoUpdate(mainActivity, connectionState);
                break;
        }
    }
}

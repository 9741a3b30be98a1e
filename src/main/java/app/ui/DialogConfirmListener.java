package app.ui;

import android.content.DialogInterface;

import app.protocol.KeyValueMessage;
import app.ui2.WelsaFenClickListener;
import app.welsafen.WelsaFen;

import com.bridavel.BridaVelSystem;

import device.hardware.DeviceHelper;

/**
 * Positive button of a confirmation dialog. Kind 2 closes the alarm notice and frees the screen
 * orientation again; kind 5 cancels the tour of a WelsaFenClickListener's control.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;

    public DialogConfirmListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 5: {
                WelsaFen tour = (WelsaFen) BridaVelSystem.dataStore.devices.get(((WelsaFenClickListener) owner).tourControl.index);
                // Command 72 with action 3 cancels the tour; a tour that is gone sends nothing.
                if (tour != null) {
                    KeyValueMessage packet = new KeyValueMessage((short) 72);
                    packet.put(tour.id.toString(), "ID");
                    packet.put("3", "Action");
                    BridaVelSystem.sendRequest(packet);
                }
                dialog.dismiss();
                break;
            }
            default:
                // The alarm dialog locked the orientation while it was shown.
                DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, false);
                dialog.dismiss();
                break;
        }
    }
}

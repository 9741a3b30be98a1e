/*
 * Handles the OK and Cancel buttons of the object edit dialog. Mode 0 saves the chosen option,
 * compares the toggle and number with the loaded settings, and then starts or releases a call; any
 * other mode only closes the dialog. Both paths hide the soft keyboard before dismissing.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridavel.BridaVelSystem;

import app.welsafen.ContactInfo;
import device.hardware.DeviceHelper;

import java.util.UUID;
import java.util.Vector;

public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final ObjectEditDialog dialog;

    public DialogClickListener(ObjectEditDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        switch (mode) {
            case 0:
                boolean releaseNeeded = false;
                int val;
                try {
                    // Text that is empty or not an integer counts as 0.
                    val = Integer.valueOf(dialog.input.getText().toString()).intValue();
                } catch (NumberFormatException _ex) {
                    val = 0;
                }
                int checked = dialog.toggle.isChecked() ? 1 : 0;

                dialog.db.saveObjectProp(dialog.settings.firstValue, dialog.objectId);
                DeviceHelper.postSubscriberUpdate(UUID.fromString(dialog.objectId), 2);
                boolean updateNeeded = false;
                // A toggle switched on, or left on with a changed number, needs a new call; a
                // toggle switched off only releases. Example: loaded values 1 and 30, entered on
                // and 45, so the call restarts with 45.
                if (checked != dialog.settings.secondValue) {
                    if (checked == 1)
                        updateNeeded = true;
                    else
                        releaseNeeded = true;
                }
                if (checked == 1 && val != dialog.settings.thirdValue)
                    updateNeeded = true;
                if (updateNeeded) {
                    dialog.settings.thirdValue = val;
                    if (dialog.objectId != null) {
                        // The existing group for this object is removed before startCall builds a
                        // call to this single contact with the new value.
                        dialog.releaseObject();
                        Vector vector = new Vector();
                        vector.add((ContactInfo) BridaVelSystem.dataStore.contacts.get(UUID.fromString(dialog.objectId)));
                        BridaVelSystem.startCall(null, vector, null, (byte) 1, dialog.settings.thirdValue, 0f, null);
                    }
                }
                if (releaseNeeded)
                    dialog.releaseObject();
                ((InputMethodManager) DeviceHelper.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.input.getWindowToken(), 0);
                dialog.dismiss();
                break;

            default:
                ((InputMethodManager) DeviceHelper.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.input.getWindowToken(), 0);
                dialog.dismiss();
                break;
        }
    }
}

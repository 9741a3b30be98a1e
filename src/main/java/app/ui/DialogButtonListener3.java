/*
 * Handles the OK and Cancel buttons of DeviceDialogFragment. OK saves the selected option, then
 * compares the toggle and value with the loaded settings. From that comparison it decides whether
 * to restart the object's group with a new call or to remove it. Both buttons hide the keyboard
 * and dismiss the dialog.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridavel.BridaVelSystem;

import app.welsafen.UserStatus;
import device.hardware.DeviceHelper;

import java.util.UUID;
import java.util.Vector;

public final class DialogButtonListener3 implements View.OnClickListener {

    public final int action;

    public final DeviceDialogFragment dialog;

    public DialogButtonListener3(final DeviceDialogFragment dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0:
                // Empty or non-numeric text leaves the value at 0.
                int intValue = 0;
                try {
                    intValue = Integer.valueOf(this.dialog.valueEdit.getText().toString());
                } catch (NumberFormatException ignored) {
                }
                final int checked = this.dialog.enabledToggle.isChecked() ? 1 : 0;
                final DeviceDialogFragment fragment = this.dialog;
                final FleetDatabase repository = fragment.repository;
                final String objectId = fragment.objectId;
                // The spinner choice is saved and a subscriber update is posted on every OK, even
                // when nothing else changed.
                repository.saveObjectProp(fragment.settings.firstValue, objectId);
                DeviceHelper.postSubscriberUpdate(UUID.fromString(this.dialog.objectId), 1);
                final DeviceDialogFragment fragment2 = this.dialog;
                final CounterHolder localPlaybackStart = fragment2.settings;
                boolean b4 = false;
                boolean b5 = false;
                // b4 means restart and b5 means remove. For example: saved secondValue 0 with the
                // toggle now on gives b4, and saved 1 with the toggle now off gives b5. Saved 1
                // with thirdValue 10, toggle still on and "30" typed gives b4 through the value
                // check below.
                if (checked != localPlaybackStart.secondValue) {
                    if (checked == 1) {
                        b4 = true;
                    } else {
                        b5 = true;
                    }
                }
                if (checked == 1 && intValue != localPlaybackStart.thirdValue) {
                    b4 = true;
                }

                if (b4) {
                    localPlaybackStart.thirdValue = intValue;
                    if (fragment2.objectId != null) {
                        // Any existing group is removed before the new call is started with the
                        // updated value.
                        fragment2.removeObject();
                        final Vector<UserStatus> list = new Vector<UserStatus>();
                        list.add((UserStatus) BridaVelSystem.dataStore.users.get(UUID.fromString(fragment2.objectId)));
                        BridaVelSystem.startCall(list, null, null, (byte) 1, fragment2.settings.thirdValue, 0f, null);
                    }
                }
                if (b5) {
                    this.dialog.removeObject();
                }
                ((InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.dialog.valueEdit.getWindowToken(), 0);
                // The keyboard is hidden using the value field's window token before the dialog is
                // dismissed.
                this.dialog.dismiss();

                break;
            default:
                ((InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.dialog.valueEdit.getWindowToken(), 0);
                // Cancel saves nothing; the in-memory settings changes made by the listeners go
                // away with the dialog.
                this.dialog.dismiss();
                break;
        }
    }
}

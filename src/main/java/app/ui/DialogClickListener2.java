/*
 * Handles the buttons of an InputDialogFragment: kind 0 submits a password change and any other
 * kind closes the dialog. Both read the dialog's fields and hide the soft keyboard through the
 * main activity's input manager.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;

import app.welsafen.ClientSession;
import app.protocol.KeyValueMessage;
import device.hardware.DeviceHelper;

import java.util.UUID;

// Click listeners for the buttons of an InputDialogFragment.
public final class DialogClickListener2 implements View.OnClickListener {
	public final int kind;
	public final InputDialogFragment dialog;

	public DialogClickListener2(InputDialogFragment dialog2, int k) {
		kind = k;
		dialog = dialog2;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0: {
			String password = dialog.textField.getText().toString();
			String pin2 = dialog.subtitleField.getText().toString();
			String pin3 = dialog.noteField.getText().toString();
			UUID id = null;
			// The new value must be typed the same twice. A mismatch only shows a toast and leaves
			// the dialog and keyboard open.
			if (!pin2.equals(pin3)) {
				DeviceHelper.showStyledToast(DeviceHelper.mainActivity, dialog.getString(R.string.pin_mismatch), 0);
			} else {
				ClientSession session = BridaVelSystem.session;
				if (session != null) {
					id = UUID.randomUUID();
					session.commandSender.getClass();
					// Message type 44 carries the current and new passwords under the keys
					// Password and NewPassword.
					KeyValueMessage resetMsg = new KeyValueMessage((short) 44);
					resetMsg.put(password, "Password");
					resetMsg.put(pin2, "NewPassword");
					session.sendEvent(resetMsg);
				}
				// The progress dialog opens only when a session existed and the request was sent.
				if (id != null) {
					dialog.progressDialog.show();
				}
				((InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(dialog.textField.getWindowToken(), 0);
			}
			break;
		}

		default: {
			InputMethodManager inputManager = (InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method");
			InputDialogFragment current = dialog;
			// The keyboard is hidden using the text field's window token before the dialog is
			// dismissed.
			inputManager.hideSoftInputFromWindow(current.textField.getWindowToken(), 0);
			current.dismiss();
			break;
		}

		}
	}
}

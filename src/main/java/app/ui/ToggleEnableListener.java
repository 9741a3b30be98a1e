/*
 * Enables or disables the numeric value field of one of three dialogs when its toggle changes,
 * with the dialog type picked by the constructor code. Turning the toggle on fills an empty field
 * with 10 and moves the cursor to the end. Turning it off only disables the field and keeps its
 * text.
 */
package app.ui;

import android.app.DialogFragment;
import android.widget.CompoundButton;

public final class ToggleEnableListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * 0 selects DeviceDialogFragment, 1 selects ObjectEditDialog2, and any other value selects
     * ObjectEditDialog. The fragment must match or the cast throws.
     */
    public final int action;

    public final DialogFragment fragment;

    public ToggleEnableListener(final DialogFragment dialogFragment, final int n) {
        this.action = n;
        this.fragment = dialogFragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        switch (this.action) {
            case 0: {
                final DeviceDialogFragment deviceDialogFragment = (DeviceDialogFragment) this.fragment;
                if (b) {
                    deviceDialogFragment.valueEdit.setEnabled(true);
                    String s = deviceDialogFragment.valueEdit.getText().toString();
                    // An empty field becomes "10", so a later OK reads 10 rather than 0. An
                    // existing value such as "25" is kept, with the cursor placed after it.
                    if (s.equals("")) {
                        s = "10";
                    }
                    deviceDialogFragment.valueEdit.setText(s);
                    deviceDialogFragment.valueEdit.setSelection(s.length());
                    // 2 is View.FOCUS_FORWARD.
                    deviceDialogFragment.enabledToggle.focusSearch(2);
                    return;
                }
                // The text stays, so turning the toggle back on shows the same value again.
                deviceDialogFragment.valueEdit.setEnabled(false);
                return;
            }
            case 1: {
                ObjectEditDialog2 dialog2 = (ObjectEditDialog2) this.fragment;
                if (b) {
                    dialog2.editText.setEnabled(true);
                    String s = dialog2.editText.getText().toString();
                    if (s.equals("")) {
                        s = "10";
                    }
                    dialog2.editText.setText(s);
                    dialog2.editText.setSelection(s.length());
                    dialog2.toggleButton.focusSearch(2);
                    return;
                }
                dialog2.editText.setEnabled(false);
                return;
            }
            default: {
                final ObjectEditDialog dialog = (ObjectEditDialog) this.fragment;
                if (b) {
                    dialog.input.setEnabled(true);
                    String s = dialog.input.getText().toString();
                    if (s.equals("")) {
                        s = "10";
                    }
                    dialog.input.setText(s);
                    dialog.input.setSelection(s.length());
                    dialog.toggle.focusSearch(2);
                    return;
                }
                dialog.input.setEnabled(false);
            }
        }
    }
}

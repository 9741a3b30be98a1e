/*
 * Writes the id of the chosen spinner entry into the settings of one of three dialog types, picked
 * by the constructor code rather than by the spinner position.
 */
package app.ui;

import android.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * 0 selects DeviceDialogFragment, 1 selects ObjectEditDialog2, and any other value selects
     * ObjectEditDialog. The fragment must be of that type or the cast throws.
     */
    public final int position;

    public final DialogFragment fragment;

    public SpinnerSelectionListener(final DialogFragment fragment, final int position) {
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        switch (this.position) {
            case 0:
                DeviceDialogFragment obj = (DeviceDialogFragment) this.fragment;
                // Position n indexes the options list because the adapter was filled in the same
                // order.
                obj.settings.firstValue = ((LabeledId) obj.options.get(n)).id;
                return;
            case 1:
                ObjectEditDialog2 obj2 = (ObjectEditDialog2) this.fragment;
                obj2.settings.firstValue = ((LabeledId) obj2.items.get(n)).id;
                return;
            default:
                ObjectEditDialog obj3 = (ObjectEditDialog) this.fragment;
                obj3.settings.firstValue = ((LabeledId) obj3.options.get(n)).id;
                return;
        }
    }

    /**
     * When nothing is selected, firstValue stays as it was.
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}

/*
 * Shows a non-cancelable dialog for one contact object where the user picks an option from a
 * spinner, switches a timer toggle and types a number. onCreate opens the database that
 * onCreateView then uses to load the stored settings for the object id passed in the arguments, so
 * the screen starts from what was saved. The listeners attached at the end write back into
 * settings and the fields here. The OK listener calls releaseObject to drop the group tied to the
 * object.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.welsafen.ContactInfo;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.DialogButton;
import device.hardware.DeviceHelper;

import device.util.DeviceUtils;

import java.util.ArrayList;
import java.util.UUID;

public final class ObjectEditDialog extends DialogFragment {
    
    public DialogButton cancelButton;
    public FleetDatabase db;
    public EditText input;
    public ArrayList options;
    public String objectId;
    public DialogButton okButton;
    public Spinner spinner;
    /**
     * Loaded in onCreateView; holds the option id matched against the spinner, the toggle state
     * where 1 means on, and the number shown in the input.
     */
    public CounterHolder settings;
    public RelativeLayout root;
    public ToggleButton toggle;

    public ObjectEditDialog() {
        db = null;
        objectId = null;
        settings = null;
    }

    /**
     * Looks up the group for the object in the database and removes it both from the system and
     * from the cached group map; with no object id or no group found it does nothing.
     */
    public final void releaseObject() {
        UUID callUuid = null;
        UUID groupUuid = null;
        if (objectId != null) {
            callUuid = UUID.fromString(objectId);
            final FleetDatabase database = db;
            groupUuid = database.findGroupFor(callUuid);
        }
        if (groupUuid != null) {
            BridaVelSystem.removeGroup(groupUuid);
            if (BridaVelSystem.dataStore.groups != null)
                BridaVelSystem.dataStore.groups.remove(groupUuid);
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
        setCancelable(false);
        db = new FleetDatabase(DeviceHelper.mainActivity);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UUID.fromString at the contacts lookup throws if this argument is missing or not a UUID.
        objectId = getArguments().getString("objectID");
        settings = db.loadObjectInfo(2, objectId);

        ContactInfo contactInfo = (ContactInfo) BridaVelSystem.dataStore.contacts.get(UUID.fromString(objectId));

        RelativeLayout layout = root = (RelativeLayout) inflater.inflate(R.layout.contact_dialog, container, false);

        if (contactInfo != null) {
            TextView itemTitleView = (TextView) layout.findViewById(R.id.contact_dialog_title);
            String str = contactInfo.email;
            itemTitleView.setText(str);
        }

        options = DeviceUtils.loadLabels(2176L, DeviceHelper.applicationContext);

        Spinner spinnerView = (Spinner) root.findViewById(R.id.SpinnerPriority);
        spinner = spinnerView;

        ArrayList labels = new ArrayList();
        Object item;
        for (int i = 0; i < options.size(); ++i) {
            item = (LabeledId) options.get(i);
            String labelStr = ((LabeledId) item).label;
            labels.add(labelStr);
        }
        ArrayAdapter adapter = new ArrayAdapter(DeviceHelper.applicationContext, 17367048, labels);
        adapter.setDropDownViewResource(17367049);
        spinnerView.setAdapter(adapter);


        input = (EditText) root.findViewById(R.id.ValueEdit);

        toggle = (ToggleButton) root.findViewById(R.id.ToggleEnabled);

        okButton = (DialogButton) root.findViewById(R.id.ButtonOK);
        cancelButton = (DialogButton) root.findViewById(R.id.ButtonCancel);

        // Only the value 1 changes the toggle and input; other values leave the layout defaults.
        if (settings.secondValue == 1) {
            toggle.setChecked(true);
            input.setEnabled(true);
        }

        int firstChar = settings.thirdValue;
        // Zero or less leaves the field empty; e.g. 45 fills in "45" and puts the cursor after
        // both digits.
        if (firstChar > 0) {

            String text = String.valueOf(firstChar);
            input.setText(text);
            EditText editText = input;

            firstChar = text.length();
            editText.setSelection(firstChar);
        }

        firstChar = settings.firstValue;
        if (firstChar != 0) {
            // The loop does not stop at a match, so if two options share the id the later one is
            // selected.
            for (int i = 0, max = options.size(); i < max; ++i) {
                if (((LabeledId) options.get(i)).id == settings.firstValue) {
                    spinner.setSelection(i, false);
                }
            }
        }

        if (!DeviceUtils.supportsTimer()) {
            View optionLabel = root.findViewById(R.id.TextViewEnabled);
            View optionRow = root.findViewById(R.id.LinearValue);
            // INVISIBLE keeps the space the timer row used, so the rest of the layout does not
            // shift.
            optionLabel.setVisibility(View.INVISIBLE);
            optionRow.setVisibility(View.INVISIBLE);
        }

        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 2));
        toggle.setOnCheckedChangeListener(new ToggleEnableListener(this, 2));
        okButton.setOnClickListener(new DialogClickListener(this, 0));
        cancelButton.setOnClickListener(new DialogClickListener(this, 1));
        getDialog().getWindow().setSoftInputMode(2);

        return root;
    }
}

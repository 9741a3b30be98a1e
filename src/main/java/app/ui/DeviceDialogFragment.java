/*
 * Shows a modal dialog for one subscriber. It reads the subscriber's status and avatar from
 * BridaVelSystem.dataStore and ImageCache, and loads saved per-object settings from FleetDatabase.
 * It offers an option spinner, plus an enable toggle with a numeric value. The fragment must be
 * created with a Bundle holding "objectID" (a UUID string) and "IsDispatcher". onCreate builds the
 * repository that onCreateView uses. The controls are kept in public fields that
 * SpinnerSelectionListener, ToggleEnableListener and DialogButtonListener3 read and write: those
 * listeners change settings in memory, and the OK listener persists and applies them.
 */
package app.ui;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.DialogButton;

import app.cache.ImageCache;
import device.util.DeviceUtils;
import app.welsafen.CountedItem;
import app.welsafen.UserStatus;
import device.hardware.DeviceHelper;

import java.util.ArrayList;
import java.util.UUID;

public final class DeviceDialogFragment extends DialogFragment {

    /**
     * Created in onCreate and null until then, so onCreateView and the OK handler both depend on
     * onCreate having run first.
     */
    public FleetDatabase repository = null;

    /**
     * Loaded settings for this object. firstValue is the selected option id, secondValue is 1 when
     * the toggle is on, and thirdValue is the number shown in the value field. The listeners edit
     * this object in memory.
     */
    public CounterHolder settings = null;

    public RelativeLayout rootView;

    public ImageView photoView;

    public TextView statusLabel;

    public TextView statusText;

    public Spinner spinner;

    public EditText valueEdit;

    public ToggleButton enabledToggle;

    public DialogButton okButton;

    public DialogButton cancelButton;

    /**
     * Spinner choices in adapter order, so spinner position i maps to options.get(i);
     * SpinnerSelectionListener relies on this.
     */
    public ArrayList<LabeledId> options;

    public String objectId = null;

    public boolean isDispatcher = false;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Not cancelable, so the back key does not close the dialog; only the OK and Cancel
        // buttons dismiss it.
        setCancelable(false);
        repository = new FleetDatabase(DeviceHelper.mainActivity);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // UUID.fromString below throws if this argument is missing or is not a valid UUID string.
        objectId = arguments.getString("objectID");
        isDispatcher = arguments.getBoolean("IsDispatcher");
        settings = repository.loadObjectInfo(1, objectId);
        // Null when the subscriber is not in the data store. Name, status and avatar then stay as
        // the layout defines them.
        final UserStatus userStatus = (UserStatus) BridaVelSystem.dataStore.users.get(UUID.fromString(objectId));
        rootView = (RelativeLayout) layoutInflater.inflate(R.layout.device_dialog, viewGroup, false);
        if (userStatus != null) {
            // The avatar is shown only when its bytes are already cached. decodeByteArray returns
            // null for data it cannot decode, and the layout's default image then stays.
            if (ImageCache.cache.contains(userStatus.avatarHash)) {
                photoView = (ImageView) rootView.findViewById(R.id.photoView);
                final byte[] bytes = (byte[]) ImageCache.cache.get(userStatus.avatarHash);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
            }
            ((TextView) rootView.findViewById(R.id.textViewName)).setText(userStatus.login);
            ((TextView) rootView.findViewById(R.id.textViewState)).setText(userStatus.userName);
            ((TextView) rootView.findViewById(R.id.textViewStatus)).setText(userStatus.deviceDescription);
            final CountedItem statusInfo = (CountedItem) BridaVelSystem.dataStore.tags.get(userStatus.statusId);
            if (statusInfo != null) {
                statusLabel = (TextView) rootView.findViewById(R.id.TextStatusLabel);
                statusText = (TextView) rootView.findViewById(R.id.TextStatus);
                // The tag's count field is passed directly as the label's background color value.
                statusLabel.setBackgroundColor(statusInfo.count);
                statusText.setText(statusInfo.name);
            }
            ((TextView) rootView.findViewById(R.id.textViewStatus)).setText(userStatus.deviceDescription);
        }
        // options of the drop-down menu (id + human-readable label)
        options = DeviceUtils.loadLabels(
                DeviceUtils.setFlag(3, DeviceUtils.setFlag(0,
                        (BridaVelSystem.account != null ? BridaVelSystem.account.permissions : 0L) & 0x9dbL)),
                DeviceHelper.applicationContext);
        spinner = (Spinner) rootView.findViewById(R.id.SpinnerPriority);
        // Labels are copied in the same order as options, so spinner positions line up with option
        // indexes.
        final ArrayList<String> spinnerArray = new ArrayList<String>();
        for (int i = 0; i < options.size(); i++) {
            spinnerArray.add(options.get(i).label);
        }
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                DeviceHelper.applicationContext, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        valueEdit = (EditText) rootView.findViewById(R.id.ValueEdit);
        enabledToggle = (ToggleButton) rootView.findViewById(R.id.ToggleEnabled);
        okButton = (DialogButton) rootView.findViewById(R.id.ButtonOK);
        cancelButton = (DialogButton) rootView.findViewById(R.id.ButtonCancel);
        // Only an exact 1 turns the toggle on and enables the field. Any other value leaves both
        // in their layout state.
        if (settings.secondValue == 1) {
            enabledToggle.setChecked(true);
            valueEdit.setEnabled(true);
        }
        final int thirdValue = settings.thirdValue;
        // Zero or negative values leave the field empty. The cursor goes after the text: for
        // example, 15 gives the text "15" with the selection at 2.
        if (thirdValue > 0) {
            final String s = String.valueOf(thirdValue);
            this.valueEdit.setText(s);
            this.valueEdit.setSelection(s.length());
        }
        // selecting the element matching the current settings in the dropdown box
        if (settings.firstValue != 0) {
            // There is no break, so if two options share an id, the last one is selected. When
            // nothing matches, or firstValue is 0, the spinner stays on its first entry.
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).id == this.settings.firstValue) {
                    spinner.setSelection(i, false);
                }
            }
        }
        // INVISIBLE rather than GONE, so the hidden row keeps its space in the layout.
        if (!DeviceUtils.supportsTimer() || isDispatcher) {
            final TextView first = (TextView) rootView.findViewById(R.id.TextViewEnabled);
            final LinearLayout ref = (LinearLayout) rootView.findViewById(R.id.LinearValue);
            first.setVisibility(View.INVISIBLE);
            ref.setVisibility(View.INVISIBLE);
        }
        // setting the listeners
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        enabledToggle.setOnCheckedChangeListener(new ToggleEnableListener(this, 0));
        okButton.setOnClickListener(new DialogButtonListener3(this, 0));
        cancelButton.setOnClickListener(new DialogButtonListener3(this, 1));
        // Mode 2 is SOFT_INPUT_STATE_HIDDEN, so the keyboard does not open by itself when the
        // dialog appears.
        getDialog().getWindow().setSoftInputMode(2);
        return rootView;
    }

    /**
     * Removes the group found for this object, both through BridaVelSystem and from
     * activeGroups. Does nothing when no group is found.
     */
    public final void removeObject() {
        UUID groupID = null;
        if (objectId != null) {
            // A malformed objectId makes UUID.fromString throw before anything is removed.
            groupID = FleetDatabase.findGroupFor(UUID.fromString(objectId));
        }
        if (groupID != null) {
            BridaVelSystem.removeGroup(groupID);
            // requests may be null; the group is then removed only through BridaVelSystem.
            if (BridaVelSystem.dataStore.requests != null) {
                BridaVelSystem.dataStore.requests.remove(groupID);
            }
        }
    }
}

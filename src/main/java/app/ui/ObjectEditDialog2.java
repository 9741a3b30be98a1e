/*
 * Dialog for editing the settings of the group whose id arrives in the "objectID" argument.
 * onCreate builds the FleetDatabase that onCreateView then uses to load the stored CounterHolder
 * (type 3), so the two must run in that order. onCreateView fills the title from the group's
 * label, the spinner from loaded labels, the toggle and the value field from the stored values,
 * then hands input to listener classes that receive this dialog. removeObject deletes the group
 * for the current object id from the system and from the local group map.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.welsafen.TourRecord;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.DialogButton;

import device.hardware.DeviceHelper;
import device.util.DeviceUtils;

import java.util.ArrayList;
import java.util.UUID;

public final class ObjectEditDialog2 extends DialogFragment
{
  public DialogButton cancelButton;
  public FleetDatabase controller = null;
  public EditText editText;
  public ArrayList items;
  public String objectId = null;
  public DialogButton okButton;
  public RelativeLayout rootLayout;
  public CounterHolder settings = null;
  public Spinner spinner;
  public ToggleButton toggleButton;

  public final void removeObject()
  {
    // With no object id, nothing is removed.
    String localString = objectId;
    UUID localUUID;
    if (localString != null)
      localUUID = FleetDatabase.findGroupFor(UUID.fromString(localString));
    else
      localUUID = null;
    if (localUUID != null)
    {
      BridaVelSystem.removeGroup(localUUID);
      // The group is removed from the system first; the local map is touched only when it exists.
      if (BridaVelSystem.dataStore.groups != null)
        BridaVelSystem.dataStore.groups.remove(localUUID);
    }
  }

  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Style 1 is DialogFragment.STYLE_NO_TITLE; together with setCancelable(false), this means the
    // dialog closes only through its own buttons.
    setStyle(1, 0);
    setCancelable(false);
    controller = new FleetDatabase(DeviceHelper.mainActivity);
  }

  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // Requires an "objectID" argument holding a UUID string; UUID.fromString throws on a malformed
    // value.
    String localString = objectId = getArguments().getString("objectID");
    settings = controller.loadObjectInfo(3, localString);
    TourRecord localTourRecord = (TourRecord)BridaVelSystem.dataStore.groups.get(UUID.fromString(objectId));
    RelativeLayout localRelativeLayout = rootLayout = (RelativeLayout)paramLayoutInflater.inflate(R.layout.group_dialog, paramViewGroup, false);
    // If the group is no longer in the map, the layout's default title stays.
    if (localTourRecord != null)
      ((TextView)localRelativeLayout.findViewById(R.id.group_dialog_title)).setText(localTourRecord.label);
    items = DeviceUtils.loadLabels(194L, DeviceHelper.applicationContext);
    spinner = ((Spinner)rootLayout.findViewById(R.id.SpinnerPriority));
    ArrayList localArrayList = new ArrayList<>();
    for (int i = 0; i < items.size(); i++)
      localArrayList.add(((LabeledId)items.get(i)).label);
    ArrayAdapter localArrayAdapter = new ArrayAdapter<>(DeviceHelper.applicationContext, android.R.layout.simple_spinner_item, localArrayList);
    localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(localArrayAdapter);
    editText = ((EditText)rootLayout.findViewById(R.id.ValueEdit));
    toggleButton = ((ToggleButton)rootLayout.findViewById(R.id.ToggleEnabled));
    okButton = ((DialogButton)rootLayout.findViewById(R.id.ButtonOK));
    cancelButton = ((DialogButton)rootLayout.findViewById(R.id.ButtonCancel));
    // Only a stored value of 1 checks the toggle and enables the value field.
    if (settings.secondValue == 1)
    {
      toggleButton.setChecked(true);
      editText.setEnabled(true);
    }
    // A stored value of 15 shows "15" with the cursor placed after it at index 2; zero or less
    // leaves the field empty.
    int j = settings.thirdValue;
    if (j > 0)
    {
      String localCount = String.valueOf(j);
      editText.setText(localCount);
      editText.setSelection(localCount.length());
    }
    // Items are matched by id, not by position; an id of 0, or no match, leaves the spinner on its
    // first item.
    if (settings.firstValue != 0)
    {
      // preselect the stored item in the spinner
      for (int k = 0; k < items.size(); k++)
        if (((LabeledId)items.get(k)).id == settings.firstValue)
          spinner.setSelection(k, false);
    }
    if (!DeviceUtils.supportsTimer())
    {
      View localLabel = (TextView)rootLayout.findViewById(R.id.TextViewEnabled);
      View localRow = (LinearLayout)rootLayout.findViewById(R.id.LinearValue);
      // INVISIBLE keeps the space of the hidden row, so the rest of the layout does not shift.
      localLabel.setVisibility(View.INVISIBLE);
      localRow.setVisibility(View.INVISIBLE);
    }
    spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
    toggleButton.setOnCheckedChangeListener(new ToggleEnableListener(this, 1));
    okButton.setOnClickListener(new DialogButtonListener2(this, 0));
    cancelButton.setOnClickListener(new DialogButtonListener2(this, 1));
    // Mode 2 is SOFT_INPUT_STATE_HIDDEN, so the keyboard does not open when the dialog appears.
    getDialog().getWindow().setSoftInputMode(2);
    return rootLayout;
  }
}

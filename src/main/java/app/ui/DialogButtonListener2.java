package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridavel.BridaVelSystem;

import app.welsafen.TourRecord;
import device.hardware.DeviceHelper;

import java.util.UUID;
import java.util.Vector;

/**
 * Option 0 saves and closes the edit dialog; any other value closes it without saving.
 */
public final class DialogButtonListener2 implements View.OnClickListener {

	  public final int option;
	  public final ObjectEditDialog2 dialog;

	  public DialogButtonListener2(ObjectEditDialog2 dialog, int option) {
		  this.option = option;
	      this.dialog = dialog;
	  }

	  @Override
	  public final void onClick(View vClick) {
		  switch (option) 
		        {
		            case 0: // Save and close
		            {
		               // Get the entered value
		               int value = 0;
		               
		               // Text that is not a number is saved as 0.
		               try
		               {
		                  // Get the current value
		                  value = Integer.valueOf(dialog.editText.getText().toString());
		               } catch (NumberFormatException e) {}
		               
		               // Get the toggle state
		               int checked = dialog.toggleButton.isChecked() ? 1 : 0;
		               
		               // Save the spinner choice; the toggle and value take effect below, as the
		               // group that is requested or removed
		               dialog.controller.saveObjectProp(
		                  dialog.settings.firstValue, dialog.objectId);
		               DeviceHelper.postSubscriberUpdate(
		                  UUID.fromString(dialog.objectId), 3);
		               
		               // Decide whether the object is removed or sent again
		               boolean remove = false;
		               boolean add = false;
		               // Turning the toggle off removes the object, and turning it on resends it.
		               // With the toggle left on, a changed value also resends it; otherwise
		               // nothing is sent.
		               if (checked != dialog.settings.secondValue)
		               {
		                  if (checked != 1)
		                  {
		                     remove = true;
		                  }
		                  else
		                  {
		                     add = true;
		                  }
		               }
		               else if ((checked == 1) &&
		                  (value != (dialog.settings.thirdValue)))
		               {
		                  add = true;
		               }
		               
		               // Resending stores the new value first, then removes the current object and
		               // sends it again with that value.
		               if (add)
		               {
		                  // Save the current value
		                  dialog.settings.thirdValue = value;
		                  
		                  // Verify the object ID is valid
		                  if (dialog.objectId != null)
		                  {
		                     // Remove the existing object
		                     dialog.removeObject();
		                     
		                     // Send the object with the new value
		                     Vector<TourRecord> objects =
		                        new Vector<TourRecord>();
		                     objects.add((TourRecord) BridaVelSystem.dataStore.groups.get(
		                        UUID.fromString(dialog.objectId)));
		                     BridaVelSystem.startCall(null, null,
		                        objects, (byte) 1,
		                        dialog.settings.thirdValue, 0f, null);
		                  }
		               }
		               else if (remove)
		               {
		                  // Remove the existing object
		                  dialog.removeObject();
		               }
		               
		               // Hide the keyboard
		               InputMethodManager inputManager = (InputMethodManager)DeviceHelper.
		                  mainActivity.getSystemService("input_method");
		               // The keyboard is hidden before dismiss, while the edit text still has a
		               // window token.
		               inputManager.hideSoftInputFromWindow(
		                  dialog.editText.getWindowToken(), 0);
		               
		               // Close the dialog
		               dialog.dismiss();
		               break;
		            }
		            default: // Close without saving
		            {
		               // Hide the keyboard
		               InputMethodManager inputManager = (InputMethodManager)DeviceHelper.
		                  mainActivity.getSystemService("input_method");
		               inputManager.hideSoftInputFromWindow(
		                  dialog.editText.getWindowToken(), 0);
		               
		               // Close the dialog
		               dialog.dismiss();
		               break;
		            }
		        }
	  }
}

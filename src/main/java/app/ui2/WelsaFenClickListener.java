/*
 * Click handler for a WelsaFenControl, with the mode chosen at construction. Mode 0 opens the
 * shared scanner view for tours of type 2. Mode 1 sends a key-value request with code 72, carrying
 * the tour id and an Action of "1", when the stored tour's state is 0 or 2. Any other mode shows a
 * yes/no dialog to cancel the tour.
 */
package app.ui2;

import app.protocol.KeyValueMessage;
import app.welsafen.WelsaFen;

import android.app.AlertDialog;
import android.view.View;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.views.WelsaFenControl;

import app.ui.DialogConfirmListener;
import device.hardware.DeviceHelper;

import java.util.Objects;

public final class WelsaFenClickListener implements View.OnClickListener {
  public final int                 mode;
  public final WelsaFenControl    tourControl;

  public WelsaFenClickListener(WelsaFenControl tourControl, int mode) {
    this.mode         = mode;
    this.tourControl  = tourControl;
  }

  @Override
  public final void onClick(View arg0) {
    switch(mode) {
      case 0:
        WelsaFenControl control = tourControl;
        // Only type 2 tours open the scanner. The title is set to the tour name before the camera
        // preview starts.
        if (control.tour.type == 2) {
          MainActivity.welsaFenLayout.scannerView.setVisibility(View.VISIBLE);
          MainActivity.welsaFenLayout.scannerTitle.setText(control.tour.name);
          MainActivity.welsaFenLayout.scanner.startPreview();
        }
        break;
      case 1:
        // The tour is looked up by the control's index in dataStore.devices, and nothing happens
        // when no entry is found.
        WelsaFen tour  = (WelsaFen) BridaVelSystem.dataStore.devices.get(tourControl.index);
        if (tour != null) {
          int state = tour.state;
          // The request is sent only for states 0 and 2; other states ignore the click.
          if (state == 0 || state == 2) {
            KeyValueMessage packet = new KeyValueMessage((short) 72);
            packet.put(tour.id.toString(), "ID");
            packet.put("1", "Action");
            BridaVelSystem.sendRequest(packet);
          }
        }
        break;
      default:
        // The dialog message is the control's label text. Yes goes to DialogConfirmListener with
        // this listener and code 5; No runs DialogCancelListener(3).onCancel on the dialog.
        AlertDialog    dlg  = new AlertDialog.Builder(DeviceHelper.mainActivity).setIcon(R.drawable.ic_action_name)
            .setMessage(tourControl.label.getText())
            .setTitle(DeviceHelper.mainActivity.getText(R.string.cancel_tour))
            .setPositiveButton(DeviceHelper.mainActivity.getText(R.string.yes), new DialogConfirmListener(this, 5))
            .setNegativeButton(DeviceHelper.mainActivity.getText(R.string.no), (d, which) -> new DialogCancelListener(3).onCancel(d)).create();
        dlg.show();
        break;
    }
  }
}

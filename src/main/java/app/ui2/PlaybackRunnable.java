/*
 * A Runnable posted for an AudioDownloadDialog, with the mode chosen at construction. Mode 0 is a
 * progress tick: while the player plays, it reposts the dialog's progressUpdater every 500 ms, and
 * it dismisses the dialog once playback stops. Mode 1 shows a file-not-found toast and then
 * dismisses. Other modes only dismiss.
 */
package app.ui2;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.bridavel.MainActivity;
import com.bridavel.R;
import device.hardware.DeviceHelper;

public final class PlaybackRunnable implements Runnable {
  public final int                 mode;
  public final AudioDownloadDialog dialog;

  public PlaybackRunnable(AudioDownloadDialog dialog, int mode) {
    this.mode = mode;
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    switch (mode) {
      // update playback progress, close the dialog when playback ends
      case 0:
        // The playing flag guards the tick, so a tick posted after playback ended does nothing.
        if (dialog.playing) {
          final AudioDownloadDialog   dlg = dialog;
          ProgressBar bar = dlg.progressBar;
          // Player position in milliseconds is divided by 1000, so the bar's progress is in whole
          // seconds.
          if (bar != null) bar.setProgress(dlg.player.getCurrentPosition() / 1000);
          // The loop continues through the dialog's progressUpdater field, not through this
          // instance.
          if (dlg.player.isPlaying()) dlg.progressBar.postDelayed(dlg.progressUpdater, 500);
          else {
            dlg.playing = false;
            dlg.dismiss();
          }
        }
        break;
      // error toast, then close
      case 1:
        MainActivity activity = DeviceHelper.mainActivity;
        // This relies on DeviceHelper.mainActivity being set, since its resources are read
        // directly.
        DeviceHelper.showToast(activity, activity.getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT);
        dialog.dismiss();
        break;
      default:
        dialog.dismiss();
        break;
    }
  }
}

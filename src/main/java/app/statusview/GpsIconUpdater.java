/*
 * Shows or hides the status bar's GPS icon on the handler thread: VISIBLE (0) when the GPS
 * provider is enabled and GONE (8) otherwise. It does nothing if the icon does not exist.
 */
package app.statusview;

import android.widget.ImageView;

public final class GpsIconUpdater implements Runnable {
    public final StatusBroadcastReceiver receiver;
    public final boolean gpsEnabled;

    public GpsIconUpdater(final StatusBroadcastReceiver receiver, final boolean gpsEnabled) {
        this.receiver = receiver;
        this.gpsEnabled = gpsEnabled;
    }

    @Override
    public void run() {
        final ImageView gpsIcon = this.receiver.statusBar.gpsIcon;
        if (gpsIcon != null) {
            final int visibility = this.gpsEnabled ? 0 : 8;
            gpsIcon.setVisibility(visibility);
        }
    }
}

/*
 * Sets the battery icon's background from a charge fraction and a status code, as a task that
 * StatusBroadcastReceiver posts to the status bar's handler. The fraction picks one of five
 * statusIcons drawables, or starts the R.anim.signal animation when it is low. The status can then
 * override that choice. The animation is kept in statusBar.signalAnimation so that a later run can
 * stop it.
 */
package app.statusview;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;

import com.bridavel.R;

public final class BatteryIconUpdater implements Runnable {
    public final StatusBroadcastReceiver receiver;
    public final float batteryFraction;
    public final int chargeStatus;

    public BatteryIconUpdater(final StatusBroadcastReceiver receiver, final float batteryFraction, final int chargeStatus) {
        this.receiver = receiver;
        this.batteryFraction = batteryFraction;
        this.chargeStatus = chargeStatus;
    }

    @Override
    public void run() {
        final View batteryIcon = receiver.statusBar.roamingIcon;
        final int[] statusIcons = receiver.statusBar.statusIcons;
        if (batteryIcon != null) {
            final double batteryLevel  = batteryFraction;
            // The float is widened to double before each comparison, so 0.9f becomes about
            // 0.89999998 and falls to statusIcons[5]. Every band is strict, so exactly 0.5 lands
            // in statusIcons[3].
            if (batteryLevel > 0.90000000000000002d) {
                batteryIcon.setBackgroundResource(statusIcons[6]);
            }
            else if (batteryLevel > 0.69999999999999996d) {
                batteryIcon.setBackgroundResource(statusIcons[5]);
            }
            else if (batteryLevel > 0.5d) {
                batteryIcon.setBackgroundResource(statusIcons[4]);
            }
            else if (batteryLevel > 0.29999999999999999d) {
                batteryIcon.setBackgroundResource(statusIcons[3]);
            }
            else if (batteryLevel > 0.14999999999999999d) {
                batteryIcon.setBackgroundResource(statusIcons[2]);
            }
            else {
                // This branch is taken at 0.15 or below, and also for NaN, since every comparison
                // above is then false. getBackground must be read after setBackgroundResource to
                // get the AnimationDrawable that call created.
                batteryIcon.setBackgroundResource(R.anim.signal);
                receiver.statusBar.signalAnimation = (AnimationDrawable)receiver.statusBar.roamingIcon.getBackground();
                receiver.statusBar.signalAnimation.start();
            }
            // Status 2 and 5 replace whatever the fraction chose, first stopping any animation
            // stored by this or an earlier run. Status 5 reuses statusIcons[6], the same drawable
            // as the top band.
            if (chargeStatus == 2) {
                Log.d("SystemStatusBar", "status = " + chargeStatus);
                if (receiver.statusBar.signalAnimation != null) {
                    receiver.statusBar.signalAnimation.stop();
                }
                batteryIcon.setBackgroundResource(statusIcons[7]);
            }
            else if (chargeStatus == 5) {
                if (receiver.statusBar.signalAnimation != null) {
                    receiver.statusBar.signalAnimation.stop();
                }
                batteryIcon.setBackgroundResource(statusIcons[6]);
            }
        }
    }
}

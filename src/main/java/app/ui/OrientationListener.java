/*
 * Converts raw sensor angles into a quarter-turn index. It records the index and the time of
 * change on the owning RotationTracker, whose timer later reports it.
 */
package app.ui;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationListener extends OrientationEventListener {

    public final RotationTracker owner;

    public OrientationListener(final RotationTracker owner, final Context context) {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(context, 3);
        this.owner = owner;
    }

    @Override
    public final void onOrientationChanged(final int degrees) {
        final RotationTracker owner = this.owner;
        // -1 is ORIENTATION_UNKNOWN; the last rotation is kept in that case.
        if (degrees != -1) {
            // maps the angle to a quarter-turn index (0..3)
            int rotation;
            // The ranges are: 45 to 134 gives 3, 135 to 224 gives 2, 225 to 315 gives 1, and
            // anything else gives 0. For example, 100 degrees gives 3.
            if (degrees >= 45 && degrees <= 315) {
                if (degrees < 135) {
                    rotation = 3;
                } else if (degrees < 225) {
                    rotation = 2;
                } else {
                    rotation = 1;
                }
            } else {
                rotation = 0;
            }
            // lastChangeTime is reset only on a real change, which restarts the 500 ms wait in
            // DispatchTask.
            if (rotation != owner.rotation) {
                owner.rotation = rotation;
                owner.lastChangeTime = System.currentTimeMillis();
            }
        }
    }
}

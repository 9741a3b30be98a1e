/*
 * Rebuilds the subscribers activity's layout. Modes 0, 1 and 2 leave the switch and call
 * rebuildLayout once, and any other mode calls it and also logs, so every mode ends in exactly one
 * rebuild. Since it rebuilds views, it runs on the UI thread.
 */
package app.ui;

import android.util.Log;

import com.bridavel.SubscribersActivity;

public final class SubscriberRefillTask implements Runnable {
    public final int mode;
    public final SubscribersActivity activity;

    public SubscriberRefillTask(SubscribersActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            default: {
                this.activity.rebuildLayout();
                Log.i("SubscriberActivity", "RefillFragmentView");
                return;
            }
        }

        this.activity.rebuildLayout();
    }
}

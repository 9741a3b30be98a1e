/*
 * Applies choices from two subscriber menus of SubscribersActivity. Mode 0 sets the online-only
 * filter from the clicked index, and any other mode flips showAllSubscribers. Both close their
 * menu and rebuild the layout.
 */
package app.ui;

import com.bridavel.BridaVelSystem;
import com.bridavel.SubscribersActivity;

import app.ui2.ItemSelector;

public final class SubscriberModeListener implements ItemSelector {

    public final int mode;

    public final SubscribersActivity activity;

    public SubscriberModeListener(final SubscribersActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClicked(final int newMode) {
        int enabled = 1;
        switch (mode) {
            case 0:
                activity.eventSource.dismiss();
                // Index 0 passes false to applySubscriberFilter and any other index passes true;
                // showAllSubscribers itself is not changed here.
                if (newMode == 0) {
                    enabled = 1;
                } else {
                    enabled = 0;
                }
                // the same switch as the "Show all" entry: online only is not showing all
                BridaVelSystem.applySubscriberFilter(enabled == 0);
                activity.rebuildLayout();
                break;
            default:
                activity.secondaryEventSource.dismiss();
                // Flips the flag so that true becomes false and false becomes true, then applies
                // the new value.
                if (BridaVelSystem.showAllSubscribers) {
                    enabled = 0;
                }
                BridaVelSystem.showAllSubscribers = (enabled != 0);
                BridaVelSystem.applySubscriberFilter(BridaVelSystem.showAllSubscribers);
                activity.rebuildLayout();
                break;
        }
    }
}

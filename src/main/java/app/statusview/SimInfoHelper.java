/*
 * Returns the active subscription in SIM slot 0 from the given SubscriptionManager, or null when
 * that slot has none.
 */
package app.statusview;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public abstract class SimInfoHelper {
    public static SubscriptionInfo getActiveSimInfo(final SubscriptionManager subscriptionManager) {
        return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
    }
}

package telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony state queries for the status strip.
 */
public abstract class CallStateHandler {

    /**
     * True when mobile data is switched on. Without a telephony service, or without the
     * permission to read the state, this is false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            return manager.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}

package app.statusview;

import android.content.IntentFilter;

import com.bridavel.MainActivity;
import com.dream.api.infc.CallManager;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.ClassUtil;
import com.dream.api.utils.PropUtil;

import app.ui.KeyEventReceiver;
import app.ui.NotificationHelper;

/**
 * Holds the PoC call manager of the vendor radio-terminal SDK (com.dream.api), which
 * KeyEventReceiver asks before a PTT press and tells about call status. It is the SDK's
 * SDKManager.getCallManager(), available once SDKManager.init(Context) has run.
 */
public final class PocService {
    public static CallManager api;
    /** Mode 2: the SDK's app-local side-key broadcast "com.dream.api.keyEvent", while the main screen runs. */
    public static KeyEventReceiver keyReceiver;

    /**
     * Starts the SDK on the radios it serves (its own device checks; elsewhere it has no call manager)
     * and registers the receiver of its key broadcast on the main screen.
     */
    public static void start(MainActivity activity) {
        if (!ClassUtil.isNB() && !ClassUtil.isPDC550() && !PropUtil.isCompatibleDevice()) {
            return;
        }
        SDKManager.init(activity);
        api = SDKManager.getCallManager();
        keyReceiver = new KeyEventReceiver(2);
        NotificationHelper.registerMainReceiver(activity, keyReceiver, new IntentFilter("com.dream.api.keyEvent"));
    }

    public static void stop(MainActivity activity) {
        if (keyReceiver != null) {
            activity.unregisterReceiver(keyReceiver);
            keyReceiver = null;
        }
    }
}

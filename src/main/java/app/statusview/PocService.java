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

    /**
     * Starts the SDK on the radios it serves (its own device checks; elsewhere it has no call manager)
     * and registers the receiver of its app-local key broadcast on the main screen. Returns that
     * receiver (KeyEventReceiver mode 2), or null where the SDK does not start.
     */
    public static KeyEventReceiver start(MainActivity activity) {
        if (!ClassUtil.isNB() && !ClassUtil.isPDC550() && !PropUtil.isCompatibleDevice()) {
            return null;
        }
        SDKManager.init(activity);
        api = SDKManager.getCallManager();
        KeyEventReceiver receiver = new KeyEventReceiver(2);
        NotificationHelper.registerMainReceiver(activity, receiver, new IntentFilter("com.dream.api.keyEvent"));
        return receiver;
    }
}

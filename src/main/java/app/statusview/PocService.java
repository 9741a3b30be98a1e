package app.statusview;

import com.dream.api.infc.CallManager;

/**
 * Holds the PoC call manager of the vendor radio-terminal SDK (com.dream.api), which
 * KeyEventReceiver asks before a PTT press and tells about call status. It is the SDK's
 * SDKManager.getCallManager(), available once SDKManager.init(Context) has run.
 */
public final class PocService {
    public static CallManager api;
}

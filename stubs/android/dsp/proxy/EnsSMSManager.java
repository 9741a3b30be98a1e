// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.app.PendingIntent;
import android.dsp.ens.bean.DSEnsShortData;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnsSMSManager {

    private final List<EnsSMSManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerEnsSMSManagerListener(EnsSMSManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerEnsSMSManagerListener(EnsSMSManagerListener listener, Looper looper, int type, PendingIntent intent) {
        registerEnsSMSManagerListener(listener);
    }

    public void registerEnsSMSManagerListener(int type, PendingIntent intent) {
    }

    public void unregisterEnsSMSManagerListener(EnsSMSManagerListener listener) {
        mListeners.remove(listener);
    }

    public void sendEnsCSendMessage(int msgType, int addressType, int address, String data) {
    }

    public void sendEnsCShortData(DSEnsShortData data) {
    }

    public void sendEnsTSendMessage(int serialNum, int callType, int targetId, int msgType, String message) {
    }

    public void sendEnsTShortData(DSEnsShortData data) {
    }
}

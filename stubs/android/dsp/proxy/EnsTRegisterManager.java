// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.app.PendingIntent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnsTRegisterManager {

    private final List<EnsTRegisterManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(EnsTRegisterManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerListener(EnsTRegisterManagerListener listener, int type, PendingIntent intent, Looper looper) {
        registerListener(listener, looper);
    }

    public void unregisterListener(EnsTRegisterManagerListener listener) {
        mListeners.remove(listener);
    }

    public int getEnsTSingleStationStatus() {
        return 0;
    }

    public void getRoamStatus() {
    }

    public void sendEnsTRegisterStatusQuery(int networkId) {
    }

    public void setEnsTHandoverSwitch(int enable) {
    }

    public void setEnsTSwitchControlChannel(int index, int mode) {
    }
}

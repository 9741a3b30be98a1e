// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.app.PendingIntent;
import android.dsp.tftsb.bean.SDSApplication_t;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TftsbSDSManager {

    private final List<TftsbSDSManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerTftsbSDSManagerListener(TftsbSDSManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerTftsbSDSManagerListener(TftsbSDSManagerListener listener, Looper looper, int type, PendingIntent intent) {
        registerTftsbSDSManagerListener(listener);
    }

    public void registerTftsbSDSManagerListener(int type, PendingIntent intent) {
    }

    public SDSApplication_t getDmoSDSApplication_t() {
        return null;
    }

    public SDSApplication_t tftsb_t_SDSApplication_t() {
        return null;
    }

    public int getTftsbSDSType() {
        return 0;
    }

    public void setTftsbTSDSMessage(int requestID, int protocol, int callType, int calledPartIdentity, int reserved1,
                                    int reserved2, boolean e2ee, int mcc, int mnc, int ssi, String externalNumber,
                                    String message) {
    }
}

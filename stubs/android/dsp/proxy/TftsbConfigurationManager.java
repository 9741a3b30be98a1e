// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.app.PendingIntent;
import android.dsp.tftsb.bean.DsTftsbPDialScheme;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getTftsbNetMode: 0 TMO, 1 DMO, 2 repeater, 3 gateway; -1 here, as no DSP is present.
 */
public class TftsbConfigurationManager {

    private final List<TftsbConfigurationManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private int mDuplexMode;

    public void registerListener(TftsbConfigurationManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerListener(TftsbConfigurationManagerListener listener, int type, PendingIntent intent, Looper looper) {
        registerListener(listener, looper);
    }

    public void unregisterListener(TftsbConfigurationManagerListener listener) {
        mListeners.remove(listener);
    }

    public int getTftsbNetMode() {
        return -1;
    }

    public int Tftsb_Get_E2EEType(int netMode) {
        return 0;
    }

    public int getTftsbE2EEMode(int netMode) {
        return 0;
    }

    public int TFTSB_T_Get_PABXEncryption() {
        return 0;
    }

    public int TFTSB_T_Get_PSTNEncryption() {
        return 0;
    }

    public int TFTSB_P_Get_TxI() {
        return 0;
    }

    public DsTftsbPDialScheme TFTSB_P_Get_DialScheme() {
        return null;
    }

    public int getTftsbTDuplexMode() {
        return mDuplexMode;
    }

    public void setTftsbTDuplexMode(int duplexMode) {
        mDuplexMode = duplexMode;
    }
}

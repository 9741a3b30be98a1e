// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.app.PendingIntent;
import android.dsp.tftsb.bean.DsTftsbMNI;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TftsbRegistrationManager {

    private final List<TftsbRegistrationManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private int mMNISelected;

    public void registerListener(TftsbRegistrationManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerListener(TftsbRegistrationManagerListener listener, int type, PendingIntent intent, Looper looper) {
        registerListener(listener, looper);
    }

    public void unregisterListener(TftsbRegistrationManagerListener listener) {
        mListeners.remove(listener);
    }

    public DsTftsbMNI getTftsbCurrentMNI() {
        return null;
    }

    public List<DsTftsbMNI> getTftsbMNIList() {
        return new ArrayList<>();
    }

    public int getTftsbMNIselected() {
        return mMNISelected;
    }

    public void setTftsbMNIselect(int index) {
        mMNISelected = index;
    }

    public int getTftsbQueryTSI() {
        return 0;
    }

    public int TFTSB_T_Get_AutoSwitchMNI() {
        return 0;
    }

    public int HRCPP_TFTSB_T_Set_MNIAutoSwitch(int mni, int isChangeWhenFail) {
        return 0;
    }

    public int getTftsbTQueryTMOMode() {
        return 0;
    }

    public int getTftsbTRegistrationState() {
        return 0;
    }
}

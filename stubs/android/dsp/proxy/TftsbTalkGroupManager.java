// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.tftsb.bean.DsPDefaultGroupInfo;
import android.dsp.tftsb.bean.DsTftsbDGroup;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TftsbTalkGroupManager {

    private final List<TftsbTalkGroupManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(TftsbTalkGroupManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerListener(TftsbTalkGroupManagerListener listener, Looper looper) {
        registerListener(listener);
    }

    public void unregisterListener(TftsbTalkGroupManagerListener listener) {
        mListeners.remove(listener);
    }

    public DsPDefaultGroupInfo getTftsbPDefaultGroup() {
        return null;
    }

    public DsTftsbDGroup getTftsbDGroup(int groupId) {
        return null;
    }

    public void setTftsbPDefaultGroup(int id, int index) {
    }
}

// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonAccManager {

    private final List<CommonAccManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(CommonAccManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(CommonAccManagerListener listener) {
        mListeners.remove(listener);
    }

    public void HRCPP_ACC_TransparentDataWithAP(int dataType, int dataLen, byte[] data) {
    }

    public void getCurrentAccType() {
    }
}

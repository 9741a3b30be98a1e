// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnsCRoamScanManager {

    private final List<EnsCRoamScanListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(EnsCRoamScanListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EnsCRoamScanListener listener) {
        mListeners.remove(listener);
    }
}

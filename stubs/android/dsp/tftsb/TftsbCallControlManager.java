// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TFTSB call control events (T-mode group call release / talk-around).
 */
public class TftsbCallControlManager {

    private final List<TftsbCallControlManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(TftsbCallControlManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(TftsbCallControlManagerListener listener) {
        mListeners.remove(listener);
    }

    public static class TftsbCallControlManagerListener {

        public void HRCPP_TETRA_T_Broadcast_GroupCallRelease(int status, int gssi) {
        }
    }
}

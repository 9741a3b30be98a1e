// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens;

import android.dsp.ensT.bean.DuDSEnsTSubgroupContactInfo;
import android.dsp.ensT.bean.EnsTSubGroupContactInfo;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ENS MPT current contact and control channel information.
 */
public class EnsMptManager {

    private final List<EnsMptManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(EnsMptManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EnsMptManagerListener listener) {
        mListeners.remove(listener);
    }

    public EnsTSubGroupContactInfo getEnsMptCurrentContact() {
        return null;
    }

    public static class EnsMptManagerListener {

        public void HRCPP_MPT_Broadcast_CurrentContact(DuDSEnsTSubgroupContactInfo contactInfo) {
        }

        public void HRCPP_MPT_Broadcast_ControlChannelInformation(int system, int newSystem, int aChnl, int reChnl) {
        }
    }
}

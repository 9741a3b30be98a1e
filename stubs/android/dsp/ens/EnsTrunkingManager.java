// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens;

import android.dsp.ensT.bean.DuDSEnsTSubgroupContactInfo;
import android.dsp.ensT.bean.EnsTSubGroupContactInfo;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ENS trunking (ENS-T) current contact and channel information.
 */
public class EnsTrunkingManager {

    private final List<EnsTrunkingManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerListener(EnsTrunkingManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EnsTrunkingManagerListener listener) {
        mListeners.remove(listener);
    }

    public EnsTSubGroupContactInfo getEnsTCurrentContact() {
        return null;
    }

    public static class EnsTrunkingManagerListener {

        public void HRCPP_ENS_T_Broadcast_CurrentContact(DuDSEnsTSubgroupContactInfo contactInfo) {
        }

        public void HRCPP_ENS_T_Broadcast_ChannelInformation(String myGroupList, int systemNumber, int currentChary,
                                                             int fccChlist, int cccChlist, int talkGroup, int talkChlist) {
        }
    }
}

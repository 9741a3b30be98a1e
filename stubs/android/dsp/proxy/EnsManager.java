// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ENS side of the DSP. getCurrentMode: 0 ENS-C, 1 ENS-T, 2 MPT; -1 here, as no DSP is present.
 */
public class EnsManager {

    private final List<EnsManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private final EnsCChannelManager mEnsCChannelManager = new EnsCChannelManager();
    private final EnsCRoamScanManager mEnsCRoamScanManager = new EnsCRoamScanManager();
    private final EnsCallManager mEnsCallManager = new EnsCallManager();
    private final EnsContactManager mEnsContactManager = new EnsContactManager();
    private final EnsSMSManager mEnsSMSManager = new EnsSMSManager();
    private final EnsTRegisterManager mEnsTRegisterManager = new EnsTRegisterManager();
    private int mPowerLevel;

    public int getCurrentMode() {
        return -1;
    }

    public int getEnsPowerLevel() {
        return mPowerLevel;
    }

    public void setEnsPowerLevel(int powerLevel) {
        mPowerLevel = powerLevel;
    }

    public void ensCSetChEncryptSwitch(int encryptionType, int reserved) {
    }

    public void registerEnsManagerListener(EnsManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterEnsManagerListener(EnsManagerListener listener) {
        mListeners.remove(listener);
    }

    public EnsCChannelManager getEnsCChannelManager() {
        return mEnsCChannelManager;
    }

    public EnsCRoamScanManager getEnsCRoamScanManager() {
        return mEnsCRoamScanManager;
    }

    public EnsCallManager getEnsCallManager() {
        return mEnsCallManager;
    }

    public EnsContactManager getEnsContactManager() {
        return mEnsContactManager;
    }

    public EnsSMSManager getEnsSMSManager() {
        return mEnsSMSManager;
    }

    public EnsTRegisterManager getEnsTRegisterManager() {
        return mEnsTRegisterManager;
    }
}

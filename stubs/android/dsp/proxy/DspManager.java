// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.ens.EnsConventionalManager;
import android.dsp.ens.EnsMptManager;
import android.dsp.ens.EnsTrunkingManager;
import android.dsp.tftsb.TftsbCallControlManager;

/**
 * Entry of the DSP service. getDspType: 0 ENS, 1 TFTSB; -1 here, as no DSP is present.
 */
public class DspManager {

    private final BlueToothManager mBlueToothManager = new BlueToothManager();
    private final CPSManager mCPSManager = new CPSManager();
    private final CommonAccManager mCommonAccManager = new CommonAccManager();
    private final CommonAudioManager mAudioManager = new CommonAudioManager();
    private final CommonManager mCommonManager = new CommonManager();
    private final EnsManager mEnsManager = new EnsManager();
    private final GPSManager mGPSManager = new GPSManager();
    private final PppManager mPppManager = new PppManager();
    private final SecurityManager mSecurityManager = new SecurityManager();
    private final TftsbManager mTftsbManager = new TftsbManager();
    private final EnsConventionalManager mEnsConventionalManager = new EnsConventionalManager();
    private final EnsTrunkingManager mEnsTrunkingManager = new EnsTrunkingManager();
    private final EnsMptManager mEnsMptManager = new EnsMptManager();
    private final TftsbCallControlManager mTftsbCallControlManager = new TftsbCallControlManager();
    private final WBManager mWBManager = new WBManager();

    public int getDspType() {
        return -1;
    }

    public BlueToothManager getBlueToothManager() {
        return mBlueToothManager;
    }

    public CPSManager getCPSManager() {
        return mCPSManager;
    }

    public CommonAccManager getCommonAccManager() {
        return mCommonAccManager;
    }

    public CommonAudioManager getAudioManager() {
        return mAudioManager;
    }

    public CommonManager getCommonManager() {
        return mCommonManager;
    }

    public EnsManager getEnsManager() {
        return mEnsManager;
    }

    public GPSManager getGPSManager() {
        return mGPSManager;
    }

    public PppManager getPppManager() {
        return mPppManager;
    }

    public SecurityManager getSecurityManager() {
        return mSecurityManager;
    }

    public TftsbManager getTftsbManager() {
        return mTftsbManager;
    }

    public EnsConventionalManager getEnsConventionalManager() {
        return mEnsConventionalManager;
    }

    public EnsTrunkingManager getEnsTrunkingManager() {
        return mEnsTrunkingManager;
    }

    public EnsMptManager getEnsMptManager() {
        return mEnsMptManager;
    }

    public TftsbCallControlManager getTftsbCallControlManager() {
        return mTftsbCallControlManager;
    }

    public WBManager getWBManager() {
        return mWBManager;
    }
}

// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

/**
 * TFTSB side of the DSP. No TFTSB radio is present here, so the numbers read 0.
 */
public class TftsbManager {

    private final TftsbConfigurationManager mConfigurationManager = new TftsbConfigurationManager();
    private final TftsbRegistrationManager mRegistrationManager = new TftsbRegistrationManager();
    private final TftsbSDSManager mSDSManager = new TftsbSDSManager();
    private final TftsbTalkGroupManager mTalkGroupManager = new TftsbTalkGroupManager();

    public int getTftsbISSI() {
        return 0;
    }

    public int getTftsbTISSI() {
        return 0;
    }

    public int getTftsbMccLength() {
        return 0;
    }

    public int getTftsbMncLength() {
        return 0;
    }

    public int getTftsbE2EEEncryptService() {
        return 0;
    }

    public int getTftsbE2EEType() {
        return 0;
    }

    public TftsbConfigurationManager getTftsbConfigurationManager() {
        return mConfigurationManager;
    }

    public TftsbRegistrationManager getTftsbRegistrationManager() {
        return mRegistrationManager;
    }

    public TftsbSDSManager getTftsbSDSManager() {
        return mSDSManager;
    }

    public TftsbTalkGroupManager getTftsbTalkGroupManager() {
        return mTalkGroupManager;
    }
}

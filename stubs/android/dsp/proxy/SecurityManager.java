// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

/**
 * Device feature licences. No licence is present here.
 */
public class SecurityManager {

    public boolean getLicenseByIndex(int index) {
        return false;
    }

    public boolean isEnhancedE2eeEnable() {
        return false;
    }
}

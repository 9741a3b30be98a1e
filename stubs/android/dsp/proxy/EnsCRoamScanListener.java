// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

public class EnsCRoamScanListener {

    public void unsolEnsCRoamSwitch(int index) {
    }

    public void unsolEnsCScanSwitch(int index) {
    }
}

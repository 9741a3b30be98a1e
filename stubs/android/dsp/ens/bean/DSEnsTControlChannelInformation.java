// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens.bean;

public class DSEnsTControlChannelInformation {
    public int rxFrequency;
    public int txFrequency;
}

// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

/**
 * A DMO group entry; only its frequency is read in this project.
 */
public class DsTftsbDGroup {
    public int Frequency;
}

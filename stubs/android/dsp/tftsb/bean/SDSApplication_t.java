// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

/**
 * SDS application settings of a net mode: E2EE flag and short data PID.
 */
public class SDSApplication_t {
    public int SDSApplicationE2EE;
    public int ShortDataApplicationPID;
}

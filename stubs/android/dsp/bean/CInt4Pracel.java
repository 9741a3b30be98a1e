// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.bean;

public class CInt4Pracel {
    public int mInt1;
    public int mInt2;
    public int mInt3;
    public int mInt4;
}

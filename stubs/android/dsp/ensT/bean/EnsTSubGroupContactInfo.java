// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ensT.bean;

public class EnsTSubGroupContactInfo {
    public int contacttype;
    public String contactId;
    public String contactAlias;

    public EnsTSubGroupContactInfo() {
    }
}

// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

public class DsPDefaultGroupInfo {
    public int mcc;
    public int mnc;
    public int gssi;
    public String name;
    public int groupId;

    @Override
    public String toString() {
        return "DsPDefaultGroupInfo{mcc=" + mcc + ", mnc=" + mnc + ", gssi=" + gssi + ", name=" + name
                + ", groupId=" + groupId + "}";
    }
}

// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens.bean;

public class DSEnsCCallStatus {
    public int process;
    public int source;
    public int callType;
    public int e2ee;
    public int operationType;
    public String targetID;
    public String senderID;
    public String targetAlias;
    public String senderAlias;
}

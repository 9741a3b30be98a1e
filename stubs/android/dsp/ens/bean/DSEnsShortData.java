// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens.bean;

public class DSEnsShortData {
    public int Result;
    public int CallType;
    public int RequestID;
    public int DestID;
    public int SrcID;
    public int GroupID;
    public int DataLen;
    public byte[] ShortData;
    public int TargetID;
    public int SourceID;

    public DSEnsShortData() {
    }
}

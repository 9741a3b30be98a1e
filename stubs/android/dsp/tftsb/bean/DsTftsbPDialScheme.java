// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

public class DsTftsbPDialScheme {
    public int ISSI;
    public int PABX;
    public int PSTN;
    public int FullRUN;
    public int ShortRUN;
    public int SNA;
    public int FSSN;
    public int ISSIPrefix;
    public int PABXPrefix;
    public int PSTNPrefix;
    public int FullRUNPrefix;
    public int ShortRUNPrefix;
    public int SNAPrefix;
    public int FSSNPrefix;
    public int ISSIMinLength;
    public int ISSIMaxLength;
    public int PABXMinLength;
    public int PABXMaxLength;
    public int PSTNMinLength;
    public int PSTNMaxLength;
    public int FullRUNMinLength;
    public int FullRUNMaxLength;
    public int ShortRUNMinLength;
    public int ShortRUNMaxLength;
    public int SNAMinLength;
    public int SNAMaxLength;
    public int FSSNMinLength;
    public int FSSNMaxLength;
    public String ISSIPrefixString;
    public String PABXPrefixString;
    public String PSTNPrefixString;
    public String FullRUNPrefixString;
    public String ShortRUNPrefixString;
    public String SNAPrefixString;
    public String FSSNPrefixString;
    public int FSSNBaseAddress;
}

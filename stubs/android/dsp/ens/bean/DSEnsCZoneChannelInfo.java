// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens.bean;

/**
 * Current ENS-C zone and channel. channelType: 0 digital, 1 analog, 2 PTE.
 */
public class DSEnsCZoneChannelInfo {
    public int zoneNum;
    public int channelNum;
    public int channelType;
    public int channelIndex;
    public String zoneAlias;
    public String channelAlias;
}

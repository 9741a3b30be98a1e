// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

public class TftsbTalkGroupManagerListener {

    public void HRCPP_TFTSB_P_Broadcast_DefaultGroupInfo(int mcc, int mnc, String gssi, String groupName, int groupType) {
    }
}

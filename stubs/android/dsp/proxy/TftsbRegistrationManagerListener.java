// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.tftsb.bean.DsTftsbPTsiType;
import android.dsp.tftsb.bean.DuTftsbTRegistration;
import android.dsp.tftsb.bean.DuTftsbTSiteC1;
import android.os.Bundle;

public class TftsbRegistrationManagerListener {

    public void HRCPP_TFTSB_P_Broadcast_CurMNI(int first, int second, int third) {
    }

    public void HRCPP_TFTSB_P_Broadcast_SignalQuality(int first, int second, int third, int fourth, int fifth) {
    }

    public void HRCPP_TFTSB_T_Set_MNIAutoSwitch_Reply(int result) {
    }

    public void getTftsbQueryTSIAck(int result, DsTftsbPTsiType[] tsiTypes) {
    }

    public void getTftsbTQueryTMOModeAck(int result, int mode) {
    }

    public void getTftsbTRegistrationStateAck(int result, int state) {
    }

    public void setTftsbMNIselectAck(Bundle bundle, int result) {
    }

    public void unsolTftsbTMOMode(int mode) {
    }

    public void unsolTftsbTRegistration(DuTftsbTRegistration registration) {
    }

    public void unsolTftsbTSiteC1(DuTftsbTSiteC1 siteC1) {
    }
}

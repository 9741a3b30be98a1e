// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.ens.bean.DSEnsTControlChannelInformation;
import android.os.Bundle;

public class EnsTRegisterManagerListener {

    public void getRoamStatusAck(int status, int networkId) {
    }

    public void getSingleStationStatusAck(int status, int networkId) {
    }

    public void sendEnsTRegisterStatusQueryAck(int status, int networkId) {
    }

    public void setHandoverSwitchAck(Bundle data, int status) {
    }

    public void setSwitchControlChannelInfomationAck(Bundle data, int status) {
    }

    public void unsolHandoverSwitch(int enable) {
    }

    public void unsolRegisterStatus(int status, int networkId) {
    }

    public void unsolRoamStatus(int status) {
    }

    public void unsolSingleStationStatus(int enable) {
    }

    public void unsolControlChannelInfomation(DSEnsTControlChannelInformation controlChannel) {
    }
}

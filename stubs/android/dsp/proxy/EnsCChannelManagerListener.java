// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.ens.bean.DSEnsCZoneChannelInfo;

public class EnsCChannelManagerListener {

    public void onUnsolCurrentZoneChannel(DSEnsCZoneChannelInfo info) {
    }

    public void onsetZoneChannelAck(int result) {
    }
}

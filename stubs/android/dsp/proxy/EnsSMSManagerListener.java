// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.ens.bean.DSEnsShortData;

public class EnsSMSManagerListener {

    public void unsolEnsCReceivedShortData(DSEnsShortData data) {
    }

    public void unsolEnsCSendShortDataResult(DSEnsShortData data) {
    }

    public void unsolEnsTReceivedShortData(DSEnsShortData data) {
    }

    public void unsolEnsTSendShortDataResult(DSEnsShortData data) {
    }

    public void solEnsCSendShortDataReply(int result) {
    }

    public void solEnsTSendShortDataReply(int result) {
    }
}

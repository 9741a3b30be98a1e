// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.bean.CInt4Pracel;

public class CommonAccManagerListener {

    public void HRCPP_NB_ACC_TransparentDataWithAP(int dataType, int dataLen, byte[] data) {
    }

    public void getCurrentAccTypeAck(int result, CInt4Pracel pracel) {
    }

    public void unsolAccState(CInt4Pracel pracel) {
    }
}

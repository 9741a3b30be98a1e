// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.tftsb.bean.DsTftsbTReceivedShortData;

public class TftsbSDSManagerListener {

    public void HRCPP_TFTSB_T_Broadcast_SendShortDataResult(int result) {
    }

    public void HRCPP_TFTSB_D_Broadcast_SendShortDataResult(int result) {
    }

    public void HRCPP_TFTSB_T_SendShortData_Reply(int result) {
    }

    public void HRCPP_TFTSB_D_SendShortData_Reply(int result) {
    }

    public void HRCPP_TFTSB_T_Broadcast_ReceivedShortData(DsTftsbTReceivedShortData receivedShortData) {
    }

    public void HRCPP_TFTSB_D_Broadcast_ReceivedShortData(int nCallType, int nEncryptAlgroith, int nKeyFlag,
                                                          int nKeyValue, int nServicePID, int nSrcTEI, int nDestType,
                                                          int nDestTEI, int nParam, byte[] data) {
    }
}

// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

public class TftsbConfigurationManagerListener {

    public void HRCPP_TFTSB_P_Broadcast_TxInhibitMode(int result) {
    }

    public void setDefSimDuplexCallAck(int result, int targetCallType) {
    }

    public void unsolNetModeSwitch(int result, int previousNetMode, int currentNetMode) {
    }
}

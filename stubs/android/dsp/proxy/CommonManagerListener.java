// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

public class CommonManagerListener {

    public void HRCPP_Broadcast_ManDownReminderState(int onoroff) {
    }

    public void onRssiValue(int value, int gain) {
    }

    public void HRCPP_SendtoTF_Reply(byte[] recBuf) {
    }

    public void unsolKeyStatus(int reportKeyCode, int reportKeyStatus) {
    }
}

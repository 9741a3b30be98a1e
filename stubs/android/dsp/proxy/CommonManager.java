// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonManager {

    private final List<CommonManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerCommonManagerListener(CommonManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerCommonManagerListener(CommonManagerListener listener, Looper looper) {
        registerCommonManagerListener(listener);
    }

    public void unregisterCommonManagerListener(CommonManagerListener listener) {
        mListeners.remove(listener);
    }

    public int getRssiValue(int gain) {
        return 0;
    }

    public int Common_Get_DisableEnableStatus() {
        return 0;
    }

    public void HRCPP_SendtoTF(byte[] data) {
    }

    public void getRadioInfomation(int operate) {
    }

    public byte[] getESNNumber() {
        return null;
    }

    public int getNBNetworkEnable() {
        return 0;
    }

    public void sendWBCallStatus(int action, int av, int state, int type, String callingID, String calledID) {
    }

    public String getRadioAlias() {
        return null;
    }

    public int getSceneMode() {
        return 0;
    }

    public void sendControlLed(int ledColor, int ledState, int onDur, int offDur, int blinkNum, int orientation) {
    }

    public void sendControlVibration(int vibrationSwitch, int para1, int para2, int para3, int para4) {
    }

    public int getNBEncryptCardStatus() {
        return 0;
    }
}

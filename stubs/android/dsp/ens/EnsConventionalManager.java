// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens;

import android.dsp.ens.bean.DSEnsCCallStatus;
import android.dsp.ens.bean.DSEnsCContactInfo;
import android.dsp.rcdb.RcdbAnalogChParam;
import android.dsp.rcdb.RcdbDigitalChParam;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ENS conventional (ENS-C) calls, contacts and channel parameters.
 */
public class EnsConventionalManager {

    private final List<EnsConventionalManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public void registerEnsConventionalManagerListener(EnsConventionalManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EnsConventionalManagerListener listener) {
        mListeners.remove(listener);
    }

    public void HRCPP_ENS_C_Hangup_Call() {
    }

    public int getEnsCCallType() {
        return 0;
    }

    public String getEnsCTXContactsID() {
        return null;
    }

    public int ENS_C_Get_SumOfContact() {
        return 0;
    }

    public DSEnsCContactInfo ENS_C_Get_DContact(int index) {
        return null;
    }

    public RcdbDigitalChParam ENS_C_Get_DigitalChParam(int channelIndex) {
        return null;
    }

    public RcdbAnalogChParam ENS_C_Get_AnalogChParam(int channelIndex) {
        return null;
    }

    public void setChannelParameter(int zoneNum, int conChNum, int[] channelInfoParameters, int cssCodingSwitch,
                                    int squelchLevel, int ctcssRxCodeType, int prxCtcssFrequencyGroupId,
                                    int nrxCtcssFrequencyGroupId, int rxMuteSwitch, int ctcssTxCodeType,
                                    int ptxCtcssFrequencyGroupId, int ntxCtcssFrequencyGroupId, int ymitConditions,
                                    int txTimeoutCount, int opRegistrationMode, int opPowerLevel) {
    }

    public static class EnsConventionalManagerListener {

        public void HRCPP_ENS_C_Broadcast_AnalogCallStatus(int process, int source, int accessMode, int monitorMode) {
        }

        public void HRCPP_ENS_C_Broadcast_AnalogEmergencyStatus(int process, int source, int accessMode, int operationMode) {
        }

        public void HRCPP_ENS_C_Broadcast_CallStatus(DSEnsCCallStatus callStatus) {
        }

        public void HRCPP_ENS_C_Broadcast_CurrentZoneChannelInfo(int zoneIndex, int channelIndex, int channelType,
                                                                 String zoneName, String channelName) {
        }
    }
}

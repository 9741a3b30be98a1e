package com.dream.api.manager.tftsb;

import android.os.Bundle;

import com.dream.api.bean.DsTftsbPTsiType;

public interface TftsbRegistrationManagerListener {

    void HRCPP_TFTSB_P_Broadcast_CurMNI(int first, int second, int third);

    void HRCPP_TFTSB_P_Broadcast_SignalQuality(int first, int second, int third, int fourth, int fifth);

    void HRCPP_TFTSB_T_Set_MNIAutoSwitch_Reply(int result);

    void getTftsbQueryTSIAck(int result, DsTftsbPTsiType[] tsiTypes);

    void getTftsbTQueryTMOModeAck(int result, int mode);

    void getTftsbTRegistrationStateAck(int result, int state);

    void setTftsbMNIselectAck(Bundle bundle, int result);

    void unsolTftsbTMOMode(int mode);

    void unsolTftsbTRegistration(int status);
}

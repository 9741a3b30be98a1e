package com.dream.api.manager.tftsb;

public interface TftsbConfigurationManagerListener {

    void HRCPP_TFTSB_P_Broadcast_TxInhibitMode(int result);

    void setDefSimDuplexCallAck(int result, int targetCallType);

    void unsolNetModeSwitch(int result, int previousNetMode, int currentNetMode);
}

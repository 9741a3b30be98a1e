package com.dream.api.manager.ens;

import android.os.Bundle;

public interface EnsTRegisterManagerListener {

    void getRoamStatusAck(int Status, int NetworkId);

    void getSingleStationStatusAck(int Status, int NetworkId);

    void sendEnsTRegisterStatusQueryAck(int Status, int NetworkId);

    void setHandoverSwitchAck(Bundle data, int status);

    void setSwitchControlChannelInfomationAck(Bundle data, int status);

    void unsolHandoverSwitch(int enable);

    void unsolRegisterStatus(int Status, int NetworkId);

    void unsolRoamStatus(int Status);

    void unsolSingleStationStatus(int enable);
}

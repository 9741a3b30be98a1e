package com.dream.api.manager.ens;

public interface RegistrationTManager {

    int getEnsTSingleStationStatus();

    void getRoamStatus();

    void registerChannelInfoListener(ChannelInfoListener channelInfoListener);

    void unRegisterChannelInfoListener(ChannelInfoListener channelInfoListener);

    void registerListener(EnsTRegisterManagerListener ensTRegisterManagerListener);

    void unregisterListener(EnsTRegisterManagerListener ensTRegisterManagerListener);

    void sendEnsTRegisterStatusQuery(int NetworkId);

    void setEnsTHandoverSwitch(int enable);

    void setEnsTSwitchControlChannel(int Index, int mode);
}

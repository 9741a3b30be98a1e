package com.dream.api.infc;

import com.dream.api.bean.DefaultGroupInfo;

import java.util.Map;

public interface RadioManager {
    public DefaultGroupInfo getDefaultGroupInfo();

    public Map getFrequency();

    public int getRssiValue(int gain);

    public int queryDisableStatus();

    public void registerDefaultGroupInfoListener(DefaultGroupInfoListener listener);

    public void registerGroupInfoChangeListener(GroupInfoChangeListener listener);

    public void registerNetModeChangeListener(NetModeChangeListener listener);

    public void registerRadioManDownListener(RadioManDownListener listener);

    public void registerRadioManagerListener(RadioCommonListener listener);

    public void unRegisterDefaultGroupInfoListener(DefaultGroupInfoListener listener);

    public void unRegisterGroupInfoChangeListener(GroupInfoChangeListener listener);

    public void unRegisterNetModeChangeListener(NetModeChangeListener listener);

    public void unRegisterRadioManDownListener(RadioManDownListener listener);

    public void unRegisterRadioManagerListener(RadioCommonListener listener);
}

package com.dream.api.manager.common;

import com.dream.api.bean.DefaultGroupInfo;
import com.dream.api.infc.DefaultGroupInfoListener;
import com.dream.api.infc.GroupInfoChangeListener;
import com.dream.api.infc.NetModeChangeListener;
import com.dream.api.infc.RadioCommonListener;
import com.dream.api.infc.RadioManDownListener;
import com.dream.api.infc.RadioManager;

import java.util.Map;

/**
 * Fallback radio manager for devices without an NB radio: there is no radio to query, so getters
 * return null or -1 and listeners are never called.
 */
class RadioManagerImpl_Default implements RadioManager {

    @Override
    public DefaultGroupInfo getDefaultGroupInfo() {
        return null;
    }

    @Override
    public Map getFrequency() {
        return null;
    }

    @Override
    public int getRssiValue(int gain) {
        return -1;
    }

    @Override
    public int queryDisableStatus() {
        return -1;
    }

    @Override
    public void registerDefaultGroupInfoListener(DefaultGroupInfoListener listener) {
    }

    @Override
    public void registerGroupInfoChangeListener(GroupInfoChangeListener listener) {
    }

    @Override
    public void registerNetModeChangeListener(NetModeChangeListener listener) {
    }

    @Override
    public void registerRadioManDownListener(RadioManDownListener listener) {
    }

    @Override
    public void registerRadioManagerListener(RadioCommonListener listener) {
    }

    @Override
    public void unRegisterDefaultGroupInfoListener(DefaultGroupInfoListener listener) {
    }

    @Override
    public void unRegisterGroupInfoChangeListener(GroupInfoChangeListener listener) {
    }

    @Override
    public void unRegisterNetModeChangeListener(NetModeChangeListener listener) {
    }

    @Override
    public void unRegisterRadioManDownListener(RadioManDownListener listener) {
    }

    @Override
    public void unRegisterRadioManagerListener(RadioCommonListener listener) {
    }
}

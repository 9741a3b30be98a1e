package com.dream.api.manager.tftsb;

import com.dream.api.bean.DsTftsbPDialScheme;

public interface ConfigManager {

    void registerTftsbConfigurationListener(ConfigListener configListener);

    void unRegisterTftsbConfigurationListener(ConfigListener configListener);

    void registerListener(TftsbConfigurationManagerListener listener);

    void unregisterListener(TftsbConfigurationManagerListener listener);

    int TFTSB_P_Get_TxI();

    int getTftsbDFrequency();

    int getTftsbISSI();

    int getTftsbMccLength();

    int getTftsbMncLength();

    int getTftsbNetMode();

    DsTftsbPDialScheme getTftsbPDialScheme();

    int getTftsbTDuplexMode();

    void setTftsbTDuplexMode(int DuplexMode);
}

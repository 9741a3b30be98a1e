package com.dream.api.manager.ens;

public interface EnsCommonManager {

    int getCurrentMode();

    int getEnsPowerLevel();

    void setEnsPowerLevel(int powerLevel, SetEnsPowerLevelListener listener);
}

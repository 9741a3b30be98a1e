package com.dream.api.manager.ens;

public interface SetEnsPowerLevelListener {

    void onCallback(int result, int powerLevel);
}

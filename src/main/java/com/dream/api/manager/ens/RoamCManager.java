package com.dream.api.manager.ens;

public interface RoamCManager {

    void registerListener(EnsCRoamScanListener ensCRoamScanListener);

    void unregisterListener(EnsCRoamScanListener ensCRoamScanListener);

    interface EnsCRoamScanListener {

        void unsolEnsCRoamSwitch(int index);

        void unsolEnsCScanSwitch(int index);
    }
}

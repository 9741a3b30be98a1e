/*
 * Relays ENS C roam-switch and scan-switch events from mEnsCRoamScanManager to SDK listeners
 * through one shared platform proxy. The proxy is registered on the main looper when the first
 * listener is added and is released once the list empties. initManager calls two base-class setup
 * methods, in order.
 */
package com.dream.api.manager.ens;

import com.dream.api.base.BaseManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class RoamCManagerImpl extends BaseManagerImpl implements RoamCManager{
    /**
     * ens c漫游扫描管理
     */
    private android.dsp.proxy.EnsCRoamScanListener ensCRoamScanListener;
    List listenerList = new ArrayList<EnsCRoamScanListener>();

    /**
     * Registers the proxy only while it is null; after that, each event calls the superclass and
     * then each listed SDK listener in the order added.
     */
    private void initListener() {
        if (ensCRoamScanListener == null) {
            ensCRoamScanListener = new android.dsp.proxy.EnsCRoamScanListener() {
                @Override
                public void unsolEnsCRoamSwitch(int Index) {
                    super.unsolEnsCRoamSwitch(Index);
                    for (RoamCManager.EnsCRoamScanListener temp : (List<RoamCManager.EnsCRoamScanListener>) listenerList) {
                        temp.unsolEnsCRoamSwitch(Index);
                    }
                }

                @Override
                public void unsolEnsCScanSwitch(int Index) {
                    super.unsolEnsCScanSwitch(Index);
                    for (RoamCManager.EnsCRoamScanListener temp : (List<RoamCManager.EnsCRoamScanListener>) listenerList) {
                        temp.unsolEnsCScanSwitch(Index);
                    }
                }
            };
            mEnsCRoamScanManager.registerListener(ensCRoamScanListener, mContext.getMainLooper());
        }
    }



    @Override
    public void initManager() {
        initEnsManager();
        initEnsCRoamScanManager();
    }

    @Override
    public void registerListener(RoamCManager.EnsCRoamScanListener ensCRoamScanListener) {
        if (ensCRoamScanListener != null) {
            initListener();
            listenerList.add(ensCRoamScanListener);
        }
    }

    @Override
    public void unregisterListener(RoamCManager.EnsCRoamScanListener ensCRoamScanListener) {
        if (ensCRoamScanListener != null) {
            listenerList.remove(ensCRoamScanListener);
        }
        // This runs even for a null argument. When no listeners remain, the proxy is unregistered
        // and nulled, so the next registerListener creates a fresh one.
        if (listenerList.size() == 0) {
            mEnsCRoamScanManager.unregisterListener(this.ensCRoamScanListener);
            this.ensCRoamScanListener = null;

        }
    }
}

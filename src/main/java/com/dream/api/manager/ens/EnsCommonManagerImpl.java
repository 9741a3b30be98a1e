/*
 * Reports ENS mode and power level through mEnsManager, which initManager sets up. Setting the
 * power level is asynchronous: a reply receiver is registered if none is pending, the listener is
 * stored, and then the request is sent.
 */
package com.dream.api.manager.ens;

import android.content.IntentFilter;

import com.dream.api.base.BaseManagerImpl;

public class EnsCommonManagerImpl extends BaseManagerImpl implements EnsCommonManager {

    SetEnsPowerLevelReceiver mSetEnsPowerLevelReceiver = null;
    SetEnsPowerLevelListener mSetEnsPowerLevelListener = null;

    @Override
    public void initManager() {
        initEnsManager();
    }

    @Override
    public int getCurrentMode() {
        return mEnsManager.getCurrentMode();
    }

    @Override
    public int getEnsPowerLevel() {
        return mEnsManager.getEnsPowerLevel();
    }

    @Override
    public void setEnsPowerLevel(int powerLevel, SetEnsPowerLevelListener listener) {
        // SetEnsPowerLevelReceiver unregisters itself and clears this field after delivering a
        // reply.
        if (mSetEnsPowerLevelReceiver == null) {
            mSetEnsPowerLevelReceiver = new SetEnsPowerLevelReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dream.action.ens.set_power_level_reply");
            mContext.registerReceiver(mSetEnsPowerLevelReceiver, filter);
        }
        // A newer listener replaces the stored one, so a pending reply goes to the latest caller.
        mSetEnsPowerLevelListener = listener;
        mEnsManager.setEnsPowerLevel(powerLevel);
    }

}

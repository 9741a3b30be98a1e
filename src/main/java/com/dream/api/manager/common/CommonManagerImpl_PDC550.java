/*
 * Takes everything from its parent class and changes only the LED/vibration manager, lazily
 * building one wrapped model-specific implementation and caching it in the inherited field under
 * double-checked locking.
 */
package com.dream.api.manager.common;

import android.annotation.SuppressLint;

import com.dream.api.infc.LedVibrationManager;
import com.dream.api.utils.ProxyFactory;

@SuppressLint("WrongConstant") class CommonManagerImpl_PDC550 extends CommonManagerImpl_Business
{
    @Override
    public LedVibrationManager getLedVibrationManager()
    {
        if (mLedVibrationManager == null) {
            synchronized (LedVibrationManager.class) {
                if (mLedVibrationManager == null) {
                    mLedVibrationManager = (LedVibrationManager)ProxyFactory.newInstance()
                            .getProxyManager(new LedVibrationManagerImpl_PDC550(), LedVibrationManager.class);
                }
            }
        }
        return mLedVibrationManager;
    }
}

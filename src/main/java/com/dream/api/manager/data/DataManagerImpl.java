/*
 * Hands out one ShortDataManager and one SmsManager, built through ProxyFactory from class names
 * that ClassUtil gives for the current NB mode. The managers are held in static fields, so every
 * instance shares them. When ClassUtil reports a different NB mode from the one this instance last
 * saw, both cached managers are dropped, so the next call builds managers for the new mode.
 */
package com.dream.api.manager.data;

import com.dream.api.infc.DataManager;
import com.dream.api.utils.ClassUtil;
import com.dream.api.utils.ProxyFactory;

public class DataManagerImpl implements DataManager {
    private String mCurrentNbMode = ClassUtil.getNbMode();
    private static volatile SmsManager mSmsManager;
    private static volatile ShortDataManager mShortDataManager;

    @Override
    public ShortDataManager getShortDataManager() {
        String realNbMode = ClassUtil.getNbMode();
        // The check without the lock lets the common case, a cached manager in an unchanged mode,
        // return without locking. Both conditions are checked again inside the lock.
        if (mShortDataManager == null || !mCurrentNbMode.equals(realNbMode)) {
            synchronized (ShortDataManager.class) {
                // Both managers are cleared together because they belong to one NB mode; keeping
                // either one would mix modes.
                if (!mCurrentNbMode.equals(realNbMode)) {
                    mCurrentNbMode = realNbMode;
                    mShortDataManager = null;
                    mSmsManager = null;
                }
                if (mShortDataManager == null) {
                    mShortDataManager = (ShortDataManager) ProxyFactory.newInstance().getProxyManager(ClassUtil.getShortDataManagerImplName(), ShortDataManager.class);
                }
            }
        }
        return mShortDataManager;
    }

    @Override
    public SmsManager getSmsManager() {
        String realNbMode = ClassUtil.getNbMode();
        if (mSmsManager == null || !mCurrentNbMode.equals(realNbMode)) {
            synchronized (SmsManager.class) {
                // This mirrors getShortDataManager: a mode change clears both cached managers
                // before the new one is built.
                if (!mCurrentNbMode.equals(realNbMode)) {
                    mCurrentNbMode = realNbMode;
                    mSmsManager = null;
                    mShortDataManager = null;
                }
                if (mSmsManager == null) {
                    mSmsManager = (SmsManager) ProxyFactory.newInstance().getProxyManager(ClassUtil.getSmsManagerImplName(), SmsManager.class);
                }
            }
        }
        return mSmsManager;
    }
}

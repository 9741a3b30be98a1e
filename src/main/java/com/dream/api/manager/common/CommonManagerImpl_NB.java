/*
 * Specialises the default factory for one device family by swapping in family-specific
 * implementations for the radio, device, security, setting, LED/vibration, accessory, TF-card,
 * side-key and MDM managers. Each override builds its implementation once, passes it through
 * ProxyFactory and caches the result in the protected field inherited from the parent, using
 * double-checked locking. Battery, widget-key, lone-worker and man-down managers are inherited
 * unchanged.
 */
package com.dream.api.manager.common;

import com.dream.api.infc.AccessoryManager;
import com.dream.api.infc.DeviceManager;
import com.dream.api.infc.LedVibrationManager;
import com.dream.api.infc.MdmManger;
import com.dream.api.infc.RadioManager;
import com.dream.api.infc.SettingManager;
import com.dream.api.infc.SideKeyManager;
import com.dream.api.infc.TFCardManager;
import com.dream.api.utils.ProxyFactory;

class CommonManagerImpl_NB extends CommonManagerImpl_Default
{

    @Override
    public RadioManager getRadioManager()
    {
        // Unlike the parent, which returns a new radio manager per call, this caches one wrapped
        // instance so every caller shares it.
        if (mRadioManager == null) {
            synchronized (RadioManager.class) {
                if (mRadioManager == null) {
                    // If ProxyFactory ever returned null, the field stays null and the next call
                    // tries again.
                    mRadioManager = (RadioManager)ProxyFactory.newInstance().getProxyManager(new RadioManagerImpl_NB(),
                        RadioManager.class);
                }
            }
        }
        return mRadioManager;
    }

    @Override
    public DeviceManager getDeviceManager()
    {
        // Shares mDeviceManager with the parent getter; because this override replaces it, on
        // instances of this class the field only ever holds the object built here.
        if (mDeviceManager == null) {
            synchronized (DeviceManager.class) {
                if (mDeviceManager == null) {
                    mDeviceManager = (DeviceManager)ProxyFactory.newInstance().getProxyManager(new DeviceManagerImpl_NB(),
                        DeviceManager.class);
                }
            }
        }
        return mDeviceManager;
    }

    @Override
    public com.dream.api.infc.SecurityManager getSecurityManager()
    {
        // Security, setting, LED/vibration and accessory managers move from a fresh object per
        // call in the parent to a single cached instance here.
        if (mSecurityManager == null) {
            synchronized (com.dream.api.infc.SecurityManager.class) {
                if (mSecurityManager == null) {
                    mSecurityManager = (com.dream.api.infc.SecurityManager)ProxyFactory.newInstance()
                        .getProxyManager(new SecurityManagerImpl_NB(), com.dream.api.infc.SecurityManager.class);
                }
            }
        }
        return mSecurityManager;
    }

    @Override
    public SettingManager getSettingManager()
    {
        if (mSettingManager == null) {
            synchronized (SettingManager.class) {
                if (mSettingManager == null) {
                    mSettingManager = (SettingManager)ProxyFactory.newInstance().getProxyManager(new SettingManagerImpl_NB(),
                        SettingManager.class);
                }
            }
        }
        return mSettingManager;
    }


    @Override
    public LedVibrationManager getLedVibrationManager()
    {
        if (mLedVibrationManager == null) {
            synchronized (LedVibrationManager.class) {
                if (mLedVibrationManager == null) {
                    mLedVibrationManager = (LedVibrationManager)ProxyFactory.newInstance().getProxyManager(new LedVibrationManagerImpl_NB(),
                            LedVibrationManager.class);
                }
            }
        }
        return mLedVibrationManager;
    }

    @Override
    public AccessoryManager getAccessoryManager()
    {
        if (mAccessoryManager == null) {
            synchronized (AccessoryManager.class) {
                if (mAccessoryManager == null) {
                    mAccessoryManager = (AccessoryManager)ProxyFactory.newInstance().getProxyManager(new AccessoryManagerImpl_NB(),
                            AccessoryManager.class);
                }
            }
        }
        return mAccessoryManager;
    }

    @Override
    public TFCardManager getTFCardManager() {

        // Same lazy pattern written with null on the left; the first call creates the instance and
        // later calls skip the lock entirely.
        if(null == mTFCardManager)
        {
            synchronized (TFCardManager.class)
            {
                if(null == mTFCardManager)
                {
                    mTFCardManager = (TFCardManager) ProxyFactory.newInstance().getProxyManager(new TFCardManagerImpl_NB(), TFCardManager.class);
                }
            }
        }
        return mTFCardManager;
    }

    @Override
    public SideKeyManager getSideKeyManager() {

        if(null == mSideKeyManager)
        {
            synchronized (SideKeyManager.class)
            {
                if(null == mSideKeyManager)
                {
                    // Unlike the parent, no anonymous subclass blanks addAction or dealReceiveData
                    // here, so whatever SideKeyManagerImpl_NB defines for them takes effect.
                    mSideKeyManager = (SideKeyManager) ProxyFactory.newInstance().getProxyManager(new SideKeyManagerImpl_NB(), SideKeyManager.class);
                }
            }
        }
        return mSideKeyManager;
    }

    @Override
    public MdmManger getMdmManger() {

        if(null == mMdmManger)
        {
            // This lock shares its monitor with getRadioManager, so first-time creation of the MDM
            // and radio managers is serialized against each other.
            synchronized (RadioManager.class)
            {
                if(null == mMdmManger)
                {
                    mMdmManger = (MdmManger) ProxyFactory.newInstance().getProxyManager(new MdmMangerImpl_NB(), MdmManger.class);
                }
            }
        }
        return mMdmManger;
    }
}

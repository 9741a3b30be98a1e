/*
 * Serves as the fallback factory that hands out each device-feature manager interface. Battery and
 * device managers are built once, wrapped by ProxyFactory and cached in fields under
 * double-checked locking. Every other getter returns a fresh plain instance on each call. The
 * lone-worker, man-down and side-key managers come back as anonymous subclasses with emptied
 * broadcast hooks, so they add nothing to an IntentFilter and ignore incoming intents. Subclasses
 * reuse the protected fields to cache their own wrapped variants.
 */
package com.dream.api.manager.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dream.api.infc.AccessoryManager;
import com.dream.api.infc.BatteryManager;
import com.dream.api.infc.CommonManager;
import com.dream.api.infc.DeviceManager;
import com.dream.api.infc.LedVibrationManager;
import com.dream.api.infc.LoneWorkerManager;
import com.dream.api.infc.MandownManager;
import com.dream.api.infc.MdmManger;
import com.dream.api.infc.RadioManager;
import com.dream.api.infc.SettingManager;
import com.dream.api.infc.SideKeyManager;
import com.dream.api.infc.TFCardManager;
import com.dream.api.infc.WidgetKeyManager;
import com.dream.api.utils.ProxyFactory;

class CommonManagerImpl_Default implements CommonManager
{
    /**
     * Cached managers shared with subclasses, null until the matching getter first builds one; in
     * this class only the battery and device fields are ever filled.
     */
    protected BatteryManager mBatteryManager;
    protected DeviceManager mDeviceManager;
    protected MandownManager mandownManager;
    protected SideKeyManager mSideKeyManager;
    protected LoneWorkerManager mLoneWorkerManager;
    protected AccessoryManager mAccessoryManager;
    protected LedVibrationManager mLedVibrationManager;
    protected com.dream.api.infc.SecurityManager mSecurityManager;
    protected SettingManager mSettingManager;
    protected TFCardManager mTFCardManager;
    protected RadioManager mRadioManager;
    protected MdmManger mMdmManger;


    @Override
    public RadioManager getRadioManager()
    {
        // Not cached: each call yields a new object, so callers should not expect identity or
        // shared state across calls.
        return new RadioManagerImpl_Default();
    }

    @Override
    public BatteryManager getBatteryManager()
    {
        // The unlocked check keeps the common path cheap, and the second check inside the lock
        // stops two racing threads from each creating a wrapper; the lock is the interface's Class
        // object.
        if (mBatteryManager == null) {
            synchronized (BatteryManager.class) {
                if (mBatteryManager == null) {
                    // Stores whatever ProxyFactory returns for the new implementation and
                    // interface; the cast assumes that result implements BatteryManager.
                    mBatteryManager = (BatteryManager)ProxyFactory.newInstance().getProxyManager(new BatteryManagerImpl(),
                        BatteryManager.class);
                }
            }
        }
        return mBatteryManager;
    }

    @Override
    public WidgetKeyManager getWidgetKeyManager()
    {
        return new WidgetKeyManagerImpl_Default();
    }

    @Override
    public DeviceManager getDeviceManager()
    {
        if (mDeviceManager == null) {
            synchronized (DeviceManager.class) {
                if (mDeviceManager == null) {
                    mDeviceManager = (DeviceManager)ProxyFactory.newInstance().getProxyManager(new DeviceManagerImpl_Default(),
                        DeviceManager.class);
                }
            }
        }
        return mDeviceManager;
    }

    @Override
    public com.dream.api.infc.SecurityManager getSecurityManager()
    {
        return new SecurityManagerImpl_Default();
    }

    @Override
    public SettingManager getSettingManager()
    {
        return new SettingManagerImpl_Default();
    }

    @Override
    public LedVibrationManager getLedVibrationManager()
    {
        return new LedVibrationManagerImpl_Default();
    }

    @Override
    public AccessoryManager getAccessoryManager()
    {
        return new AccessoryManagerImpl_Default();
    }

    @Override
    public LoneWorkerManager getLoneWorkerManager()
    {
        // Empty overrides stop this manager from adding actions to a filter or reacting to any
        // broadcast it is handed.
        return new LoneWorkerManagerImpl_Default() {
            @Override
            public void addAction(IntentFilter filter)
            {

            }

            @Override
            public void onAnalysisBroadcast(Context context, Intent intent)
            {

            }
        };
    }

    @Override
    public MandownManager getMandownManager()
    {
        return new MandownManagerImpl_Default() {
            @Override
            public void addAction(IntentFilter filter)
            {

            }

            @Override
            public void onAnalysisBroadcast(Context context, Intent intent)
            {

            }
        };
    }

    @Override
    public TFCardManager getTFCardManager() {
        return new TFCardManagerImpl_Default();
    }

    @Override
    public SideKeyManager getSideKeyManager()
    {
        // Same pattern as the lone-worker getter: received key intents are dropped because
        // dealReceiveData does nothing.
        return new SideKeyManagerImpl_Default() {
            @Override
            public void addAction(IntentFilter filter)
            {

            }

            @Override
            public void dealReceiveData(Intent intent)
            {

            }
        };
    }

    @Override
    public MdmManger getMdmManger() {
        return new MdmMangerImpl_Default();
    }
}

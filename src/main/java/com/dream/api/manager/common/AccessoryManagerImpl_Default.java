package com.dream.api.manager.common;

import android.os.Looper;

import com.dream.api.infc.AccessoryListener;
import com.dream.api.infc.AccessoryManager;

/**
 * Fallback accessory manager for devices without the DSP accessory channel: requests are dropped
 * and listeners are never called.
 */
class AccessoryManagerImpl_Default implements AccessoryManager {

    @Override
    public void accTransparentDataWithAP(int data_type, int data_len, byte[] data) {
    }

    @Override
    public void addAccessoryListener(AccessoryListener listener) {
    }

    @Override
    public void addAccessoryListener(AccessoryListener listener, Looper looper) {
    }

    @Override
    public void getCurrentAccType() {
    }

    @Override
    public void removeAccessoryListener(AccessoryListener listener) {
    }
}

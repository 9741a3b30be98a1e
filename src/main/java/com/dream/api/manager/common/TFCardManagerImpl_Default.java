package com.dream.api.manager.common;

import com.dream.api.infc.TFCardListener;
import com.dream.api.infc.TFCardManager;

/**
 * Fallback TF card manager for devices without the DSP TF card channel: data is dropped and
 * listeners are never called.
 */
class TFCardManagerImpl_Default implements TFCardManager {

    @Override
    public void registerListener(TFCardListener listener) {
    }

    @Override
    public void unregisterListener(TFCardListener listener) {
    }

    @Override
    public void sendDatatoTFCard(byte[] senBuf) {
    }
}

package com.dream.api.manager.common;

import android.dsp.proxy.CommonManagerListener;
import android.os.Looper;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.infc.TFCardListener;
import com.dream.api.infc.TFCardManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relays byte buffers to the TF card through the inherited mCommonManager and passes each reply on
 * to the registered TFCardListeners. All callers share one CommonManagerListener. registerListener
 * registers it with the CommonManager each time a listener is added, and unregisterListener
 * removes it once the list is empty.
 */
class TFCardManagerImpl_NB extends BaseManagerImpl implements TFCardManager {

    List<TFCardListener> mListeners;
    CommonManagerListener mCommonManagerListener;

    public TFCardManagerImpl_NB() {
        super();
        mListeners = new CopyOnWriteArrayList<>();
        mCommonManagerListener = new CommonManagerListener() {
            @Override
            public void HRCPP_SendtoTF_Reply(byte[] recBuf) {
                super.HRCPP_SendtoTF_Reply(recBuf);
                // Every listener receives the same array reference, so a listener that changes its
                // contents changes what later listeners see.
                for (TFCardListener listener : mListeners) {
                    listener.SendDatatoTFCard_Reply(recBuf);
                }
            }
        };
    }

    @Override
    public void initManager() {
        initCommonManager();
    }

    @Override
    public void registerListener(TFCardListener listener) {
        if (listener != null) {
            mListeners.add(listener);
            // With no Looper on the calling thread, the application's main Looper is passed
            // instead.
            if (Looper.myLooper() != null) {
                mCommonManager.registerCommonManagerListener(mCommonManagerListener);
            } else {
                mCommonManager.registerCommonManagerListener(mCommonManagerListener,
                        mContext.getMainLooper());
            }
        }
    }

    @Override
    public void sendDatatoTFCard(byte[] senBuf) {
        mCommonManager.HRCPP_SendtoTF(senBuf);
    }

    @Override
    public void unregisterListener(TFCardListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
            if (mListeners.size() == 0) {
                mCommonManager.unregisterCommonManagerListener(mCommonManagerListener);
            }
        }
    }
}

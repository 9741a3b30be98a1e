/*
 * Callback interfaces for ENS T short data events (received, send result, reply code) and for the
 * integer result of a message send.
 */
package com.dream.api.manager.ens;

import com.dream.api.bean.DSEnsShortData;

public class SmsTListener {

    public interface ShortDataListener {
        void receiveEnsTShortData(DSEnsShortData data);

        void sendEnsTShortDataResult(DSEnsShortData data);

        void sendEnsTShortDataReply(int result);
    }

    public interface SendEnsTMessageListener {
        void onCallback(int result);
    }
}

/*
 * Callback interfaces for ENS C short data events (received, send result, reply code) and for the
 * integer result of a message send.
 */
package com.dream.api.manager.ens;

import com.dream.api.bean.DSEnsShortData;

public class SmsCListener {

    public interface ShortDataListener {
        void receiveEnsCShortData(DSEnsShortData data);

        void sendEnsCShortDataResult(DSEnsShortData data);

        void sendEnsCShortDataReply(int result);
    }

    public interface EnsCSendMessageListener {
        void onCallback(int result);
    }
}

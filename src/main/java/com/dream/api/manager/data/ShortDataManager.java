package com.dream.api.manager.data;

import com.dream.api.bean.ShortData;

/**
 * Sends short data over the NB network and reports replies, results and received data to
 * ShortDataSendListener.
 */
public interface ShortDataManager {

    void addShortDataListener(ShortDataSendListener shortDataSendListener);

    void addShortDataListener(ShortDataSendListener shortDataSendListener, int nSubID);

    void removeShortDataListener(ShortDataSendListener shortDataSendListener);

    void sendShortData(ShortData shortData);
}

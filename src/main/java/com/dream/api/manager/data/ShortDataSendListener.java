package com.dream.api.manager.data;

import com.dream.api.bean.ShortData;

public interface ShortDataSendListener {

    void onSendShortDataReply(int result);

    void onSendShortDataResult(int result);

    void receiveShortData(ShortData shortData);
}

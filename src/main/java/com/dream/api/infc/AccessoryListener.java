package com.dream.api.infc;

import com.dream.api.bean.CInt4PracelBean;

public interface AccessoryListener {
    public void HRCPP_NB_ACC_TransparentDataWithAP(int dataType, int dataLen, byte[] data);

    public void getCurrentAccTypeAck(int result, CInt4PracelBean accType);

    public void unsolAccState(CInt4PracelBean accState);
}

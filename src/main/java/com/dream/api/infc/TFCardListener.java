package com.dream.api.infc;

public interface TFCardListener {
    public void SendDatatoTFCard_Reply(byte[] recBuf);
}

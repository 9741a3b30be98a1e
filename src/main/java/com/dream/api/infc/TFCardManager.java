package com.dream.api.infc;

public interface TFCardManager {
    public void registerListener(TFCardListener listener);

    public void unregisterListener(TFCardListener listener);

    public void sendDatatoTFCard(byte[] senBuf);
}

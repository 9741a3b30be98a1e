package com.dream.api.infc;

import android.os.Looper;

public interface AccessoryManager {
    public void accTransparentDataWithAP(int dataType, int dataLen, byte[] data);

    public void addAccessoryListener(AccessoryListener listener);

    public void addAccessoryListener(AccessoryListener listener, Looper looper);

    public void getCurrentAccType();

    public void removeAccessoryListener(AccessoryListener listener);
}

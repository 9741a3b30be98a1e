package com.dream.api.infc;

import com.dream.api.bean.LoneWorkerConfig;

public interface LoneWorkerManager {
    public void registerCallback(LoneWorkerListener callback);

    public void unregisterCallback(LoneWorkerListener callback);

    public boolean start(LoneWorkerConfig param);

    public boolean stop();

    public int getState();

    public void freeze(int enable);

    public int isMenuVisible();

    public void setMenuVisibility(int enable);

    public int isFreezed();

    public void notifyPocIncallState(int state);

    public int isStarted();
}

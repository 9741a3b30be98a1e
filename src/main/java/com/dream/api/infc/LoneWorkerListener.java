package com.dream.api.infc;

public interface LoneWorkerListener {
    public void onStateChanged(int state);

    public void onLoneWorkerStarted();

    public void onLoneWorkerStopped();
}

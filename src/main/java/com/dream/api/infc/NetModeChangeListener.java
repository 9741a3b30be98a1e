package com.dream.api.infc;

public interface NetModeChangeListener {
    public void unsolCurrentMode(int preNetMode, int flag, int netMode);
}

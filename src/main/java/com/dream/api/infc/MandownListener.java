package com.dream.api.infc;

public interface MandownListener {
    public void notifyMandownStateChange(int state);

    public void notifyMandownStopped();

    public void notifyMandownStarted();
}

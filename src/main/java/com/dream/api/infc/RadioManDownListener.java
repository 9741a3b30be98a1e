package com.dream.api.infc;

public interface RadioManDownListener {
    public void onManDownStatus(int onOrOff);
}

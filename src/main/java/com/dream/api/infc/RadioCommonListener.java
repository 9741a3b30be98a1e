package com.dream.api.infc;

public interface RadioCommonListener {
    public void onRssiValue(int value, int gain);
}

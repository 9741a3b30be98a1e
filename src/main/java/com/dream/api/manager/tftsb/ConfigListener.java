package com.dream.api.manager.tftsb;

public interface ConfigListener {

    void onTftsbTFrequencyChanged(String frequency);
}

package com.dream.api.infc;

public interface TCallTalkAroundStatusListener {
    public void onTCallTalkAroundStatus(boolean receiving, String gssi);
}

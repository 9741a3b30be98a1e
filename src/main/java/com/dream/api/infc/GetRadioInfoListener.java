package com.dream.api.infc;

public interface GetRadioInfoListener {
    public void onCallback(int result, int replyOperate, String replyVersion);
}

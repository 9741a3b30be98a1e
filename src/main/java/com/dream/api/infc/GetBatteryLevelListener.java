package com.dream.api.infc;

public interface GetBatteryLevelListener {
    public void onCallBack(int level);
}

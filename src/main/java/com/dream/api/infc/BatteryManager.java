package com.dream.api.infc;

public interface BatteryManager {
    public void getBatteryLife(GetBatteryLevelListener listener);
}

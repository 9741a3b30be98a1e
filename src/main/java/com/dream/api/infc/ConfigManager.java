/*
 * Declares device configuration calls: camera and media handling, reading and writing system
 * properties, GPS, home key and screen sleep switches, and the device serial. Six of the ten
 * methods carry LimitDevice lists naming the models they apply to.
 */
package com.dream.api.infc;

public interface ConfigManager {
    public static final String RELEASE_CAMERA_ACTION = "com.dream.RELEASE_CAMERA_ACTION";

    public void applyCamera();

    public void releaseMedia(int option);

    @LimitDevice({"PNC380", "PNC380L", "PNC380D", "MNC360", "PNC360S", "PNC370SE", "POC868", "RPC 360s", "TR5POC", "POC5"})
    public int isSwitchToBeidou();

    public void setChannelTipsEnable(boolean isChannelTip);

    /**
     * Returns an int, unlike the void setters in this interface.
     */
    @LimitDevice({"PNC380", "PNC380S", "PNC380L", "PNC380D", "MNC360", "PNC360S", "PNC370SE", "POC868", "RPC 360s", "TR5POC", "POC5", "RT-580", "380", "HYT-P60"})
    public int setSystemProp(String key, String value);

    /**
     * Its model list matches setSystemProp's, except that it omits "HYT-P60".
     */
    @LimitDevice({"PNC380", "PNC380S", "PNC380L", "PNC380D", "MNC360", "PNC360S", "PNC370SE", "POC868", "RPC 360s", "TR5POC", "POC5", "RT-580", "380"})
    public String getSystemProp(String key);

    public String getDeviceSN();

    @LimitDevice({"PNC380", "PNC380S", "PNC380D", "PNC380L", "MNC360", "PNC360S", "PNC370SE", "POC868", "RPC 360s", "TR5POC", "POC5",
            "RT-580", "HYT-P50 Pro", "HYT-P50", "380"})
    public void setGpsStatus(boolean status);

    @LimitDevice({"PNC380", "PNC380S", "PNC380L", "PNC380D", "MNC360", "PNC360S", "PNC370SE", "POC868", "RPC 360s", "TR5POC", "POC5",
            "RT-580", "HYT-P50 Pro", "HYT-P50", "380"})
    public void setHomeKeyDisable(boolean status);

    @LimitDevice({"PNC380", "PNC380L", "PNC380D", "MNC360", "PNC360S", "PNC370SE", "POC868", "RPC 360s", "TR5POC", "POC5", "RT-580", "HYT-P50 Pro", "HYT-P50", "380"})
    public void setScreenSleep();
}

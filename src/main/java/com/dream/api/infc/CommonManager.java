package com.dream.api.infc;

public interface CommonManager {
    public RadioManager getRadioManager();

    public BatteryManager getBatteryManager();

    public WidgetKeyManager getWidgetKeyManager();

    public DeviceManager getDeviceManager();

    public SecurityManager getSecurityManager();

    public SettingManager getSettingManager();

    public LedVibrationManager getLedVibrationManager();

    public AccessoryManager getAccessoryManager();

    public LoneWorkerManager getLoneWorkerManager();

    public MandownManager getMandownManager();

    public TFCardManager getTFCardManager();

    public SideKeyManager getSideKeyManager();

    public MdmManger getMdmManger();
}

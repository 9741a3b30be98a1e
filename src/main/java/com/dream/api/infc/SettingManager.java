package com.dream.api.infc;

public interface SettingManager {
    public void getRadioInformation(int operate, GetRadioInfoListener listener);

    public byte[] getEsnNumber();

    public boolean getNBNetworkEnable();

    public void setRadioBackgroundWaterMark(int color, int waterMarkType, float scale, int textBackgroundColor, String text);

    public void sendWBCallStatus(int action, int av, int state, int type, String callingID, String calledID);

    public String getRadioAlias();

    public void setBackHomeFeature(boolean enable, String packageName, String className);

    public int getSceneMode();
}

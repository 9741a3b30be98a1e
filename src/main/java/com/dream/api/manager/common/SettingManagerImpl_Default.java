package com.dream.api.manager.common;

import com.dream.api.infc.GetRadioInfoListener;
import com.dream.api.infc.SettingManager;

/**
 * Fallback setting manager for devices without an NB radio: nothing to read or set, so getters
 * return null, false or -1 and the listener is never called.
 */
class SettingManagerImpl_Default implements SettingManager {

    @Override
    public void getRadioInformation(int operate, GetRadioInfoListener listener) {
    }

    @Override
    public byte[] getEsnNumber() {
        return null;
    }

    @Override
    public boolean getNBNetworkEnable() {
        return false;
    }

    @Override
    public void setRadioBackgroundWaterMark(int color, int waterMarkType, float scale, int textBackgroundColor, String text) {
    }

    @Override
    public void sendWBCallStatus(int action, int av, int state, int type, String callingID, String calledID) {
    }

    @Override
    public String getRadioAlias() {
        return null;
    }

    @Override
    public void setBackHomeFeature(boolean enable, String packageName, String className) {
    }

    @Override
    public int getSceneMode() {
        return -1;
    }
}

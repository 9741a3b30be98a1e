package com.dream.api.manager.common;

import com.dream.api.infc.LedVibrationManager;

/**
 * Fallback LED and vibration manager: models without a DSP LED/vibration control ignore the
 * requests.
 */
class LedVibrationManagerImpl_Default implements LedVibrationManager {

    @Override
    public void controlLED(int ledColor, int ledState, int onDur, int offDur, int blinkNum, int orientation, int ledNum) {
    }

    @Override
    public void controlVibration(int vibration_switch, int para1, int para2, int para3, int para4) {
    }
}

package com.dream.api.infc;

public interface LedVibrationManager {
    public void controlLED(int ledColor, int ledState, int onDur, int offDur, int blinkNum, int orientation, int ledNum);

    public void controlVibration(int vibrationSwitch, int para1, int para2, int para3, int para4);
}

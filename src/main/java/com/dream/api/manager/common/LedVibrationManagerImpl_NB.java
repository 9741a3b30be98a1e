/*
 * Forwards LED and vibration requests to the common manager taken from the "dsp_service" system
 * service, and logs the single reply broadcast for each. Each control method registers a one-shot
 * receiver before it sends. That receiver logs the reply's result extra, or -1 when the extra is
 * absent, then unregisters itself and clears its field, so the next call registers a fresh one.
 * The receiver field doubles as the registered flag, so calls made before a reply arrives reuse
 * the pending receiver.
 */
package com.dream.api.manager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dsp.proxy.CommonManager;
import android.dsp.proxy.DspManager;

import com.dream.api.manager.SDKManager;
import com.dream.api.utils.LogUtil;

class LedVibrationManagerImpl_NB extends LedVibrationManagerImpl_Default {
    private DspManager mDspManager = null;
    private CommonManager mCommonManager = null;

    LedReceiver mLedReceiver = null;
    VibrationReceiver mVibrationReceiver = null;

    /**
     * Initialised as a field, so it is already set when the constructor body runs and looks up the
     * service.
     */
    protected Context mContext = SDKManager.getApplicationContext();

    public LedVibrationManagerImpl_NB() {
        // If the service lookup yields null, the next line throws and construction fails.
        mDspManager = (DspManager) mContext.getSystemService("dsp_service");
        mCommonManager = mDspManager.getCommonManager();
    }

    @Override
    public void controlLED(int ledColor, int ledState, int onDur, int offDur, int blinkNum, int orientation, int ledNum) {
        // Registering before sending means a reply that arrives quickly is not missed.
        if (mLedReceiver == null) {
            mLedReceiver = new LedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dream.action.common_led_reply");
            mContext.registerReceiver(mLedReceiver, intentFilter);
        }
        // Only the first six arguments are sent to the common manager.
        mCommonManager.sendControlLed(ledColor, ledState, onDur, offDur, blinkNum, orientation);
    }

    @Override
    public void controlVibration(int vibration_switch, int para1, int para2, int para3, int para4) {
        if (mVibrationReceiver == null) {
            mVibrationReceiver = new VibrationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dream.action.common_vibration_reply");
            mContext.registerReceiver(mVibrationReceiver, intentFilter);
        }
        mCommonManager.sendControlVibration(vibration_switch, para1, para2, para3, para4);
    }

    class LedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int result = intent.getIntExtra("result", -1);
                LogUtil.d("controlLED result: " + result);
            }
            if (mLedReceiver != null) {
                mContext.unregisterReceiver(mLedReceiver);
                mLedReceiver = null;
            }
        }
    }

    class VibrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int result = intent.getIntExtra("result", -1);
                LogUtil.d("VibrationReceiver result: " + result);
            }
            if (mVibrationReceiver != null) {
                mContext.unregisterReceiver(mVibrationReceiver);
                mVibrationReceiver = null;
            }
        }
    }
}

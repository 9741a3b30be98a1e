/*
 * Adapts side keys for NB devices from two sources: broadcasts handled in dealReceiveData, and key
 * reports from the DSP service's CommonManager, which is listened to only while at least one
 * SideKeyListener is present. Both sources go through changeValue, which maps raw key codes to the
 * SDK's 1000-range codes and raw operations 0, 2 and 5 to 2, 4 and 3 before callBackKey notifies
 * listeners. Events arriving through onNbKeyEvent are forwarded unchanged. Broadcast keys listed
 * in callManagerControlKey are dropped.
 */
package com.dream.api.manager.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dsp.proxy.CommonManager;
import android.dsp.proxy.CommonManagerListener;
import android.dsp.proxy.DspManager;
import android.os.Looper;

import com.dream.api.infc.SideKeyListener;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.ClassUtil;
import com.dream.api.utils.ClassUtil.NbKeyListener;
import com.dream.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧键适配，另外监听蓝牙控头等按键事件。
 */
class SideKeyManagerImpl_NB extends SideKeyManagerImpl_Default implements NbKeyListener {
    private static final String ACTION_NB_SK1_DOWN = "com.dream.sk1_down";//SK1按下
    private static final String ACTION_NB_SK1_UP = "com.dream.sk1_up";//SK1抬起
    private static final String ACTION_NB_SIDE_KEY = "com.dream.thirdpartyDefine";

    private static final int KEY_P1 = 0xE0;
    private static final int KEY_P2 = 0xE1;
    private static final int KEY_P3 = 0xE2;
    private static final int KEY_SK2 = 11;
    private static final int KEY_SK3 = 12;
    private static final int KEY_VOICE_UP = 22;
    private static final int KEY_VOICE_DOWN = 23;
    private static final int KEY_Front_P1_Button = 2;//正视图P1按键
    private static final int KEY_Front_P2_Button = 3;//正视图P2按键

    /**
     * These raw operation codes differ from the unified ones; 0 equals ACTION_DOWN in value but
     * changeOperation treats it as a short press and turns it into 2.
     */
    private final int ACTION_SHORT_PRESS = 0;//短按
    private final int ACTION_LONG_PRESS = 2;//长按
    private final int ACTION_DOUBLE_CLICK = 5;//双击

    //callmanager要处理的按键
    private List callManagerControlKey = new ArrayList();
    boolean shouldBTKey = true;
    private Context mContext;
    private CommonManager commonManager;
    private CommonManagerListener blueRingKeyListener;

    public SideKeyManagerImpl_NB() {
        super();
        mContext = SDKManager.getApplicationContext();
        // Hands this instance to ClassUtil as its NbKeyListener; events delivered to onNbKeyEvent
        // are forwarded without mapping.
        ClassUtil.setNbKeyListener(this);
        initControlData();
        DspManager dspManager = (DspManager) SDKManager.getApplicationContext()
                .getSystemService("dsp_service");
        // Without the dsp_service, commonManager stays null and the key-report listener is never
        // registered, leaving only the broadcast path.
        if (dspManager != null) {
            commonManager = dspManager.getCommonManager();
        }
        blueRingKeyListener = new CommonManagerListener() {
            public void unsolKeyStatus(int reportKeyCode, int reportKeyStatus) {
                // Voice up and down are accepted only with status 2, front P1 and P2 only with
                // ACTION_DOWN, and both only while shouldBTKey is true. For example (22, 2)
                // becomes (1010, 4) because 2 is the raw long-press code, and (2, 0) becomes
                // (1017, 2).
                if ((KEY_VOICE_UP == reportKeyCode || KEY_VOICE_DOWN == reportKeyCode)
                        && (reportKeyStatus == 2)) {
                    if (shouldBTKey) {
                        changeValue(reportKeyCode, reportKeyStatus);
                    }
                } else if ((reportKeyCode == KEY_Front_P1_Button
                        || reportKeyCode == KEY_Front_P2_Button) && (reportKeyStatus == ACTION_DOWN)) {
                    if (shouldBTKey) {
                        changeValue(reportKeyCode, reportKeyStatus);
                    }
                }
            }
        };

    }

    final void changeValue(int keycode, int operation) {
        keycode = changeKeyCode(keycode);
        operation = changeOperation(operation);
        callBackKey(keycode, operation);
    }

    private void initControlData() {

        // Clearing first keeps the list free of duplicates if this runs again.
        callManagerControlKey.clear();
        callManagerControlKey.add(16);
        callManagerControlKey.add(17);
        callManagerControlKey.add(90);
        callManagerControlKey.add(91);
        callManagerControlKey.add(92);
        callManagerControlKey.add(93);
        callManagerControlKey.add(103);
    }

    @Override
    public void addAction(IntentFilter intentFilter) {
        intentFilter.addAction(ACTION_NB_SIDE_KEY);
        intentFilter.addAction(ACTION_NB_SK1_DOWN);
        intentFilter.addAction(ACTION_NB_SK1_UP);
    }

    @Override
    public void addSideKeyListener(SideKeyListener listener) {
        // The size check runs before super adds the listener, so the CommonManager listener is
        // registered only when the first listener arrives. If the current thread has no Looper,
        // the main Looper is passed.
        if (listener != null
                && mListeners.size() == 0
                && commonManager != null) {
            if (Looper.myLooper() != null) {
                commonManager.registerCommonManagerListener(blueRingKeyListener);
            } else {
                commonManager.registerCommonManagerListener(blueRingKeyListener,
                        mContext.getMainLooper());
            }
        }
        super.addSideKeyListener(listener);
    }

    @Override
    public void dealReceiveData(Intent intent) {
        String action = intent.getAction();
        // NB broadcasts use the extras "key" and "operation"; SK1 intents without a "key" extra
        // read 0, which is not in the control list and so pass the filter.
        int keyCode = intent.getIntExtra("key", 0);
        int doAction = intent.getIntExtra("operation", -1);
        LogUtil.d("SideKeyManager keycode= " + keyCode + " doAction: " + doAction);
        if (callManagerControlKey.contains(keyCode)) {
            LogUtil.d("CallManager control current keycode= " + keyCode + ", so return it from broadcastReceiver ");
            return;
        }
        if (ACTION_NB_SK1_DOWN.equals(action)) {
            // SK1 bypasses the mapping and reports key 1001 with the base ACTION_DOWN or ACTION_UP
            // value directly.
            callBackKey(1001, ACTION_DOWN);
        } else if (ACTION_NB_SK1_UP.equals(action)) {
            callBackKey(1001, ACTION_UP);
        } else {
            // Example: key 0xE0 with operation 5 maps to (1007, 3).
            changeValue(keyCode,doAction);
        }
    }

    @Override
    public void onNbKeyEvent(int keycode, int keyOperation) {
        callBackKey(keycode, keyOperation);
    }

    @Override
    public void removeSideKeyListener(SideKeyListener listener) {
        // Removal comes first so the empty check sees the list without this listener; the
        // CommonManager listener is then unregistered.
        super.removeSideKeyListener(listener);
        if (listener != null
                && mListeners.size() == 0
                && commonManager != null) {
            commonManager.unregisterCommonManagerListener(blueRingKeyListener);
        }
    }

    /**
     * 按键值的映射。
     */
    private int changeKeyCode(int keycode){
        // Unlisted codes are returned unchanged.
        switch (keycode){
            case KEY_Front_P1_Button:
                keycode = 1017;
                break;
            case KEY_Front_P2_Button:
                keycode = 1018;
                break;
            case KEY_P1:
                keycode = 1007;
                break;
            case KEY_P2:
                keycode = 1008;
                break;
            case KEY_P3:
                keycode = 1009;
                break;
            case KEY_SK2:
                keycode = 1004;
                break;
            case KEY_SK3:
                keycode = 1005;
                break;
            case KEY_VOICE_UP://蓝牙控头
                keycode = 1010;
                break;
            case KEY_VOICE_DOWN://蓝牙控头
                keycode = 1011;
                break;
        }
        return keycode;
    }
    /**
     * 操作映射。
     */
    private int changeOperation(int doAction){
        switch (doAction){
            case ACTION_SHORT_PRESS:
                doAction = 2;
                break;
            case ACTION_LONG_PRESS:
                doAction = 4;
                break;
            case ACTION_DOUBLE_CLICK:
                doAction = 3;
                break;
        }
        return doAction;
    }
}

/*
 * Turns model-specific side-key broadcasts into the SDK's unified key and operation codes and
 * reports each result through callBackKey from the base class. addAction subscribes to the
 * smart-key short, long and double press actions and two per-key event actions. dealReceiveData
 * then picks a branch by the device mode string. The mode lists do not overlap, so at most one
 * branch acts on an intent, and an unlisted model produces no callback. Raw key codes pass through
 * changeKeyCode and raw actions through changeOperation, and both return any unlisted value
 * unchanged.
 */
package com.dream.api.manager.common;

import app.codec.ProtocolCodes;

import android.content.Intent;
import android.content.IntentFilter;

import com.dream.api.utils.LogUtil;
import com.dream.api.utils.PropUtil;

/**
 * 业务机型的侧键适配.
 */
class SideKeyManagerImpl_Business extends SideKeyManagerImpl_Default {
    /**
     * Holds the same string as ACTION_SIDE_KEY, so this registered action is the one the 380 group
     * and PDC550 branches test against ACTION_SIDE_KEY.
     */
    private static final String ACTION_SIDE_KEY_DEFAULT = "key.intent.action.onkeyevent";
    private static final String ACTION_OPERATION_SHORT_PRESS = "key.intent.action.smartkey.shortdefine";
    private static final String ACTION_OPERATION_LONG_PRESS = "key.intent.action.smartkey.longdefine";
    private static final String ACTION_OPERATION_DOUBLE_PRESS = "key.intent.action.smartkey.doubledefine";
    private static final String ACTION_SIDE_KEY = "key.intent.action.onkeyevent";
    private static final String ACTION_SIDE_KEY_MEIG = "com.meigsmart.meigkeyaccessibility.onkeyevent";

    private static final int KEY_BEEP_VOLUME = 294;

    private static final int KEY_TOP_BUTTON = 132;//顶部按键
    private static final int KEY_HAND_MICROPHONE = 138;
    private static final int KEY_PDC550_BLUETOOTH_RING = 139;
    private static final int KEY_PDC550_WIRELESS_HEADSET = 140;
    private static final int KEY_PDC550_WIRE_HEADSET = 141;
    private static final int KEY_PTT = 142;
    private static final int KEY_LOCK = 134;
    private static final int KEY_PDC550_TOP_BUTTON = 285;//PDC550的顶部按键
    /**
     * Shares the value 292 with KEY_PDC550_CHANNEL_SWITCH, so for either model changeKeyCode turns
     * 292 into 1006 and changeOperation turns it into 5; the PDC550 branch drops 292 before
     * mapping.
     */
    public static final int KEY_PNC560_CHANNEL_UP = 292;//PNC560的通道上键
    private static final int KEY_PNC560_CHANNEL_DOWN = 293;//PNC560的通道下键

    private static final int KEY_PNC560_SK1 = 338;

    private static final int KEY_PDC550_SK1 = 288;
    private static final int KEY_PDC550_SK2 = 289;

    private static final int KEY_P1 = 224;
    private static final int KEY_P2 = 225;

    /**
     * The PTT variants map to the same codes as plain P1 and P2 (1007 and 1008), so listeners
     * cannot tell them apart by key code.
     */
    private static final int KEY_P1_PTT = 392;
    private static final int KEY_P2_PTT = 393;

    private static final int KEY_PDC550_CHANNEL_UP = 166;
    private static final int KEY_PDC550_CHANNEL_DOWN = 167;
    private static final int KEY_PDC550_CHANNEL_SWITCH = 292;//PDC550通道切换键

    public SideKeyManagerImpl_Business() {}

    @Override
    public void addAction(IntentFilter intentFilter) {
        // The three smart-key actions and the per-key action are passed with the filter to
        // ProtocolCodes.addActions, and the MEIG action is added directly; the 560 group, HYT-P60
        // and PNC550 read their per-key events from the MEIG action.
        ProtocolCodes.addActions(
                intentFilter,
                ACTION_OPERATION_SHORT_PRESS,
                ACTION_OPERATION_LONG_PRESS,
                ACTION_OPERATION_DOUBLE_PRESS,
                ACTION_SIDE_KEY_DEFAULT
        );
        intentFilter.addAction(ACTION_SIDE_KEY_MEIG);
    }

    @Override
    public void dealReceiveData(Intent intent) {
        String action = intent.getAction();
        // Business broadcasts carry the raw key under "keycode" and the operation under "action";
        // a missing key reads as 0 and a missing operation as -1, and both pass through the
        // mapping functions unchanged.
        int keycode = intent.getIntExtra("keycode", 0);
        int doAction = intent.getIntExtra("action", -1);
        intent.getIntExtra("keyCode", 0);

        LogUtil.d("SideKeyManager keycode= " + keycode + " doAction: " + doAction);

        if (PropUtil.getDeviceMode().startsWith("PNC380") ||
                "380".equals(PropUtil.getDeviceMode()) ||
                "PNC360S".equals(PropUtil.getDeviceMode()) ||
                "RPC 360s".equals(PropUtil.getDeviceMode()) ||
                "PNC370SE".equals(PropUtil.getDeviceMode()) ||
                "POC868".equals(PropUtil.getDeviceMode()) ||
                "RT-580".equals(PropUtil.getDeviceMode()) ||
                "MNC360".equals(PropUtil.getDeviceMode()) ||
                "TR5POC".equals(PropUtil.getDeviceMode()) ||
                "POC5".equals(PropUtil.getDeviceMode())) {
            //380的短按广播
            if (ACTION_OPERATION_SHORT_PRESS.equals(action)) {
                // Unlike the other branches, a 380-group short press forwards the raw keycode
                // untouched with operation 2. A long press always reports key 1003 with operation
                // 4, whatever key was held.
                callBackKey(keycode, 2);
            }
            //380的长按广播
            if (ACTION_OPERATION_LONG_PRESS.equals(action)) {
                callBackKey(1003, 4);
            }
            if (ACTION_SIDE_KEY.equals(action)){
                changeValue(keycode,doAction);
            }
        }
        if ("PNC560".equals(PropUtil.getDeviceMode()) ||
                "PNC460".equals(PropUtil.getDeviceMode()) ||
                "ST-500R".equals(PropUtil.getDeviceMode()) ||
                "ST-400R".equals(PropUtil.getDeviceMode()) ||
                "HYT-P50 Pro".equals(PropUtil.getDeviceMode()) ||
                "HYT-P50".equals(PropUtil.getDeviceMode()) ||
                "PNC660".equals(PropUtil.getDeviceMode())) {
            //560操作SK1
            if (ACTION_OPERATION_SHORT_PRESS.equals(action)) {
                // In this group every smart-key gesture reports key 1003, and only the operation
                // differs: 2 for short, 4 for long, 3 for double press.
                callBackKey(1003, 2);
            }
            if (ACTION_OPERATION_LONG_PRESS.equals(action)) {
                callBackKey(1003, 4);
            }
            if (ACTION_OPERATION_DOUBLE_PRESS.equals(action)) {
                callBackKey(1003, 3);
            }

            if (ACTION_SIDE_KEY_MEIG.equals(action)){
                changeValue(keycode,doAction);
            }
        }

        if ("HYT-P60".equals(PropUtil.getDeviceMode())){
            if (ACTION_SIDE_KEY_MEIG.equals(action)){
                changeValue(keycode,doAction);
            }
            if (ACTION_OPERATION_SHORT_PRESS.equals(action)) {
                // HYT-P60 maps the raw keycode for short and long presses; for example keycode 142
                // becomes 1001 and is reported as (1001, 2) or (1001, 4).
                callBackKey(changeKeyCode(keycode), 2);
            }
            if (ACTION_OPERATION_LONG_PRESS.equals(action)) {
                callBackKey(changeKeyCode(keycode), 4);
            }
        }

        if ("PDC550".equals(PropUtil.getDeviceMode())){
            // 292 is skipped because it is also the PNC560 channel-up value and would otherwise be
            // reported as (1006, 5).
            if (ACTION_SIDE_KEY.equals(action)&&keycode!=KEY_PDC550_CHANNEL_SWITCH){
                //通道上下键时，以keycode作为doAction
                if (keycode == KEY_PDC550_CHANNEL_DOWN || keycode == KEY_PDC550_CHANNEL_UP) {
                    // Up and down both map to key code 1006, so the direction travels in the
                    // operation. For keycode 166, doAction becomes 166, changeOperation turns it
                    // into 5, and listeners receive (1006, 5); keycode 167 gives (1006, 6).
                    doAction = keycode;
                }
                changeValue(keycode,doAction);
            }
        }

        if ("PNC550".equals(PropUtil.getDeviceMode())){
            if (ACTION_SIDE_KEY_MEIG.equals(action)){
                changeValue(keycode,doAction);
            }
        }

    }

    private void changeValue(int keycode, int doAction) {
        int keyValue = changeKeyCode(keycode);
        int opValue = changeOperation(doAction);
        callBackKey(keyValue,opValue);
    }

    /**
     * 按键值的映射。
     */
    private int changeKeyCode(int keycode){
        // Any code not listed falls through and is returned unchanged, so an unknown key still
        // reaches listeners in its raw form.
        switch (keycode){
            case KEY_BEEP_VOLUME:
                keycode = 2005;
                break;
            case KEY_HAND_MICROPHONE:
            case KEY_PDC550_BLUETOOTH_RING:
            case KEY_PDC550_WIRELESS_HEADSET:
            case KEY_PDC550_WIRE_HEADSET:
            case KEY_PTT:
                keycode = 1001;//ptt键
                break;
            case KEY_LOCK:
                keycode = 1003;//lock键
                break;
            case KEY_TOP_BUTTON:
                keycode = 1002;//顶部按键
                break;
            case KEY_PNC560_CHANNEL_DOWN:
            case KEY_PDC550_CHANNEL_DOWN:
                keycode = 1006;//通道下按键
                break;
            case KEY_PNC560_CHANNEL_UP:
            case KEY_PDC550_CHANNEL_UP:
                keycode = 1006;//通道上按键
                break;
            case KEY_PNC560_SK1:
                keycode = 1003;
                break;

            case KEY_PDC550_TOP_BUTTON:
                keycode = 1002;
                break;

            case KEY_PDC550_SK1:
                keycode = 1004;
                break;
            case KEY_PDC550_SK2:
                keycode = 1005;
                break;
            case KEY_P1:
                keycode = 1007;
                break;
            case KEY_P2:
                keycode = 1008;
                break;
            case KEY_P1_PTT:
                keycode = 1007;
                break;
            case KEY_P2_PTT:
                keycode = 1008;
                break;
        }
        return keycode;
    }

    /**
     * 操作映射。
     */
    private int changeOperation(int doAction){
        // Only channel-key values are rewritten; every other operation value is returned as is.
        switch (doAction){
            case KEY_PDC550_CHANNEL_UP:
            case KEY_PNC560_CHANNEL_UP:
                doAction = 5;
                break;
            case KEY_PDC550_CHANNEL_DOWN:
            case KEY_PNC560_CHANNEL_DOWN:
                doAction = 6;
                break;
        }
        return doAction;
    }
}

/*
 * Setting manager that mostly passes calls through to the inherited mCommonManager or to the
 * "dream_interface_service" system service. Radio information is asynchronous: getRadioInformation
 * checks the operate code, registers a receiver, stores the listener and sends the request. The
 * reply broadcast's result, operate and version extras go to the stored listener, after which the
 * receiver unregisters. Only one listener is held, so a new request made before the reply replaces
 * the earlier listener.
 */
package com.dream.api.manager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dream.DreamInterfaceManager;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.infc.GetRadioInfoListener;
import com.dream.api.infc.SettingManager;
import com.dream.api.utils.LogUtil;

class SettingManagerImpl_NB extends BaseManagerImpl implements SettingManager {

    GetRadioInfoListener mRadioInfoListener = null;
    
    RadioInformationReceiver mRadioInformationReceiver;

    public SettingManagerImpl_NB(){
        super();
    }
    
    class RadioInformationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && null != mRadioInfoListener) {
                int result = intent.getIntExtra("result", -1);
                int replyOperate = intent.getIntExtra("radio_info_reply_operate", -1);
                String replyVersion = intent.getStringExtra("radio_info_reply_version");
                mRadioInfoListener.onCallback(result, replyOperate, replyVersion);
                // Unregistering only after a delivered reply makes the receiver one-shot; an
                // intent that arrives with no listener leaves it registered.
                if (null != mRadioInformationReceiver) {
                    mContext.unregisterReceiver(mRadioInformationReceiver);
                    mRadioInformationReceiver = null;
                }
            }
        }
    }

    private void initReceive(){
        if (null == mRadioInformationReceiver) {
            mRadioInformationReceiver = new RadioInformationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dream.action.common_get_radio_info_reply");
            mContext.registerReceiver(mRadioInformationReceiver, intentFilter);
        }
    }

    @Override
    public void getRadioInformation(int operate, GetRadioInfoListener listener) {
        // Valid codes are 0 to 0x0C (12); for example, 13 or -1 is logged and dropped without any
        // callback.
        if (operate < 0 || operate > 0x0C) {
            LogUtil.e("addRadioInfoListener operate invalid parameter!");
            return;
        }
        // A null listener returns silently, before any receiver is registered.
        if (null == listener) {
            return;
        }
        // The receiver is registered before the request is sent, so a quick reply is not lost.
        initReceive();
        mRadioInfoListener = listener;
        mCommonManager.getRadioInfomation(operate);
    }

    @Override
    @Deprecated
    public byte[] getEsnNumber() {
        try {
            // Any exception from the manager is logged and becomes a null return.
            byte[] esnNumber = mCommonManager.getESNNumber();
            return esnNumber;
        } catch (Exception e) {
            LogUtil.e("getEsnNumber exception: " + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean getNBNetworkEnable() {
        int nbNetworkEnable = mCommonManager.getNBNetworkEnable();
        // Only the value 1 counts as enabled; 0 or any other code gives false.
        return nbNetworkEnable == 1;
    }

    @Override
    public void setRadioBackgroundWaterMark(int color, int waterMarkType,
            float scale, int textBackgroundColor, String text) {
        // There is no null check here: if the service lookup yields null, the next call throws.
        DreamInterfaceManager manager = (DreamInterfaceManager) mContext
                .getSystemService("dream_interface_service");
        manager.setWaterMark(color, waterMarkType, scale,
                textBackgroundColor, text);

    }

    @Override
    public void sendWBCallStatus(int action, int av, int state, int type, String callingID, String calledID) {
        mCommonManager.sendWBCallStatus(action, av, state, type, callingID,
                calledID);
    }

    @Override
    public void initManager() {
        initCommonManager();
    }

    @Override
    public String getRadioAlias() {
        return mCommonManager.getRadioAlias();
    }

    @Override
    public void setBackHomeFeature(boolean enable, String packageName, String className) {
        DreamInterfaceManager manager = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        manager.setBackHomeFeature(enable, packageName, className);
    }
    
    @Override
    public int getSceneMode(){
            return mCommonManager.getSceneMode();
    }
}

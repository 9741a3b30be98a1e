/*
 * Abstract base for call managers. It keeps the registered CallManagerListener objects, registers
 * a CallTypeReceiver for call-related broadcasts when constructed, and supplies default answers
 * for the rest of the CallManager interface. Incoming broadcasts go from the receiver into
 * onAnalysisBroadcast, which each subclass implements, and the receiver reads the listener list
 * held here. Most interface methods here are empty or return fixed values (false, null, -1 or the
 * argument unchanged), for subclasses to override. Construction requires SDKManager.init to have
 * run, since the constructor fetches the application context from it.
 */
package com.dream.api.manager.call;

import app.ui.NotificationHelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dream.api.bean.GroupBean;
import com.dream.api.infc.CallManager;
import com.dream.api.infc.CallManagerListener;
import com.dream.api.infc.NBCallInfoListener;
import com.dream.api.infc.TCallTalkAroundStatusListener;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class CallManagerImpl implements CallManager {
    protected static final String ACTION_RECORD_VIDEO_RELEASE = "com.media.release";
    protected static final String ACTION_NEED_ENVIRONMENT_BREAK = "com.dream.REQUEST_HARDWARE_ACTION";

    protected static final String ACTION_THIRD_CALL_STATUS = "com.dream.action.DREAM_POC_CALL_STATUS";
    protected static final String ACTION_TFTSB_P_CALL_LOG = "com.dream.action.tftsb_p_call_log";
    protected static final String RESULT_UNSOL_DATA = "result_unsol_data";
    protected static final String ACTION_DREAM_ACTIVE_CALL_TYPE_CHANGED = "com.dream.action.ACTIVE_CALL_TYPE_CHANGED";
    /**
     * Copy-on-write, so the receiver can iterate while listeners are added or removed on other
     * threads. It is a raw type that the receiver casts to List<CallManagerListener>. Duplicates
     * are kept, so a listener added twice is notified twice.
     */
    protected List listenerList = new CopyOnWriteArrayList();
    /**
     * Simple name of the runtime subclass, which CallTypeReceiver uses as its log tag.
     */
    final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected int apiConnectedStatus = -1;
    private CallTypeReceiver callTypeReceiver;

    public CallManagerImpl() {
        mContext = SDKManager.getApplicationContext();
        // Registration happens inside this constructor, so a subclass override of
        // addBroadcastActions runs before the subclass's own field initializers.
        initReceiver();
    }

    private void initReceiver() {
        if (callTypeReceiver == null) {
            callTypeReceiver = new CallTypeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            addBroadcastActions(intentFilter);
            // From API 32 (S_V2), registration goes through
            // NotificationHelper.registerExportedReceiver; earlier versions use the plain
            // registerReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                NotificationHelper.registerExportedReceiver(mContext, callTypeReceiver, intentFilter);
            } else {
                mContext.registerReceiver(callTypeReceiver, intentFilter);
            }
        }
    }

    /**
     * Subclasses can override this to listen for more actions. Only these two are registered by
     * default, and CallTypeReceiver also handles ACTION_NEED_ENVIRONMENT_BREAK directly.
     */
    public void addBroadcastActions(IntentFilter intentFilter) {
        intentFilter.addAction(ACTION_THIRD_CALL_STATUS);
        intentFilter.addAction(ACTION_NEED_ENVIRONMENT_BREAK);
    }

    /**
     * Called for every broadcast that matches the filter, including the environment-break one
     * after listeners have already been told about it.
     */
    public abstract void onAnalysisBroadcast(Context context, Intent intent);

    @Override
    public void addCallManagerListener(CallManagerListener listener) {
        LogUtil.d("impl addCallManagerListener listener=" + listener);
        if (listener != null) {
            listenerList.add(listener);
            // Each new listener gets onApiConnected(true) immediately, on the calling thread.
            listener.onApiConnected(true);
        }
    }

    @Override
    public boolean isPocAllowedInitiateCall(int callType) {
        // The defaults deny both directions and give no group information until a subclass
        // overrides them.
        return false;
    }

    @Override
    public boolean isPocAllowedAcceptCall(int callType) {
        return false;
    }

    @Override
    public GroupBean isAllowedInitiateCallForGroupInfo(int callType) {
        return null;
    }

    @Override
    public GroupBean isAllowedAcceptCallForGroupInfo(int callType) {
        return null;
    }

    @Override
    public void notifyPocConnected() {

    }

    @Override
    public void notifyPocDisconnected() {

    }

    @Override
    public void notifyPocId(String id, String alias) {

    }

    @Override
    public void notifyPocShortcut(String shortcut) {

    }

    @Override
    public void notifyPocInfoToNb(String id,String name,int state) {

    }

    @Override
    public void notifyPocValidDate(String validDate) {

    }

    @Override
    public void notifyPocIsDizzy(int isDizzy) {

    }

    @Override
    public void notifyPocOffline() {

    }

    @Override
    public void notifyPocActivityStatus(boolean isPocMainActivityLive) {

    }

    /**
     * @return PocCall的Call状态
     */
    @Override
    public int getPocCallStatus() {
        return -1;
    }

    /**
     * 获取PocCall的优先级
     *
     * @param callType call类型
     *
     * @return 传入什么类型返回什么优先级
     */

    public int getPocPriority(int callType) {
        // The priority equals the call type passed in; for example, 2 returns 2.
        return callType;
    }
    
    public  int getDevicePriority(int callType){
        return callType;
    }

    @Override
    public void notifyPocCallStatus(String phoneNumber, int callStatus, boolean isLight) {

    }

    @Override
    public void notifyPocCallStatus(String phoneNumber, int callStatus, boolean isLight, int callType) {

    }

    @Override
    public void notifyPocDetailCallStatus(int type, int status) {

    }

    @Override
    public void notifyNormalCallPriorityLevel(int level) {

    }

    @Override
    public void registerTTalkAroundListener(TCallTalkAroundStatusListener listener) {

    }

    @Override
    public void unRegisterTTalkAroundListener(TCallTalkAroundStatusListener listener) {

    }

    @Override
    public void setEmegencyCall() {
    }

    @Override
    public void removeCallManagerListener(CallManagerListener listener) {
        if (listener != null) {
            LogUtil.d("removeCallManagerListener listener=" + listener.toString());
            // List.remove drops only the first matching entry, so a listener added twice remains
            // registered once.
            listenerList.remove(listener);
        }
    }

    @Override
    public void setupNBCCall(String number, int networkType) {

    }

    @Override
    public void releaseNBCCall() {

    }

    @Override
    public int getNbCallStatus() {
        return -1;
    }


    @Override
    public void registerNBCallInfoListener(NBCallInfoListener listener) {

    }

    @Override
    public void unRegisterNBCallInfoListener(NBCallInfoListener listener) {

    }


    @Override
    public void setCallingContactName(String callingName, String display, int type) {

    }

    @Override
    public void setGroupCallName(String GroupName) {

    }

    @Override
    public void setDefaultContactName(String callingName) {

    }

    @Override
    public void setCallTypeStatus(int type, int status) {

    }


}

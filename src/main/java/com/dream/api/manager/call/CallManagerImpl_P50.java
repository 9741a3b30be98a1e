/*
 * Turns each PoC notification from the call-manager API into a broadcast with a fixed action and
 * extras, and hands active-call-type bookkeeping to DreamInterfaceManager's handup_ methods. Each
 * public notify or set method calls a private send helper, which builds the Intent and sends it
 * through the inherited mContext. None of these paths keeps state between calls, so they can be
 * called in any order. On the receiving side it adds "com.media.release" to the inherited
 * broadcast filter and turns that action into recordOrVideoRelease on every registered listener,
 * after the parent has handled the broadcast. The preferred call priority comes from a secure
 * setting.
 */
package com.dream.api.manager.call;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dream.DreamInterfaceManager;
import android.provider.Settings;
import android.util.Log;

import com.dream.api.infc.CallManagerListener;

import java.util.List;

class CallManagerImpl_P50 extends CallManagerImpl_PNC {
    private static final String TAG = "CallManagerImpl_P50";
    /**
     * Fetched once in the constructor; every call-type and priority method below delegates to it,
     * so it must be set before any of them runs.
     */
    private DreamInterfaceManager mDreamManager;
    /**
     * Action strings for the outgoing broadcasts; receivers match on these exact values, so
     * changing one changes what they must listen for.
     */
    public static final String POC_CONNECTED_BROADCAST = "com.dream.poc.connected";
    public static final String POC_DISCONNECTED_BROADCAST = "com.dream.poc.disconneted";
    public static final String POC_OFFLINE__BROADCAST = "com.dream.poc.offline";
    public static final String POC_DEFAULT_CONTACT_NAME_BROADCAST = "com.dream.poc.default_contact_name";
    public static final String POC_CALLING_CONTACT_NAME = "com.dream.poc_calling_contact_name";
    public static final String GROUP_CALL_NAME = "com.dream.poc.group_call_name";
    public static final String POC_IS_DIZZY = "com.dream.poc.isdizzy";
    public static final String POC_NOTIFY_POC_ID = "com.dream.poc.notify_poc_id";
    public static final String POC_SHORTCUT = "com.dream.notify_poc_shortcut";
    public static final String POC_VALID_DATE = "com.dream.notify_poc_valid_date";
    public static final String POC_NOTIFY_DETAIL_CALL_STATUS = "com.dream.poc_notify_detail_call_status";

    /**
     * Runs the parent constructor first, then caches the DreamInterfaceManager singleton.
     */
    private CallManagerImpl_P50() {
        super();
        mDreamManager = DreamInterfaceManager.getInstance();
    }

    private void sendPocConnectedBroadcast(){
        Log.d(TAG, "sendPocConnectedBroadcast: 111");
        Intent intent = new Intent(POC_CONNECTED_BROADCAST);
        // FLAG_RECEIVER_FOREGROUND lets receivers of this broadcast run at foreground priority,
        // with the shorter timeout that brings.
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // The state is sent as a string, "1" here and "0" in the disconnected broadcast under the
        // same key, so receivers must read it with getStringExtra.
        intent.putExtra("isConneted","1");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocConnected() {
        sendPocConnectedBroadcast();
    }

    private void sendPocDisConnectedBroadcast() {
        Log.d(TAG, "sendPocDisConnectedBroadcast: 111");
        Intent intent = new Intent(POC_DISCONNECTED_BROADCAST);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("isConneted","0");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocDisconnected() {
        sendPocDisConnectedBroadcast();
    }

    private void sendPocOfflineBroadcast() {
        Log.d(TAG, "sendPocOfflineBroadcast: 111");
        Intent intent = new Intent(POC_OFFLINE__BROADCAST);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // The offline broadcast carries no extras; receivers learn the state from the action
        // alone.
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocOffline() {
        sendPocOfflineBroadcast();
    }

    private void sendDefaultContactNameBroadcast(String contactName) {
        Log.d(TAG, "sendDefaultContactNameBroadcast: 111");
        Intent intent = new Intent(POC_DEFAULT_CONTACT_NAME_BROADCAST);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("default_contact_name", contactName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setDefaultContactName(String contactName) {
        sendDefaultContactNameBroadcast(contactName);
    }

    @Override
    public void setEmegencyCall() {
        // Call type 4 is made active first, and then given priority 100 through the same manager;
        // the result codes of both calls are dropped.
        setActiveCallType(4);
        setActiveCallTypePriority(4, 100);
    }

    private void sendSetCallingContactName(String talkingName, String contactName, int callType) {
        Log.d(TAG, "sendSetCallingContactName: 111");
        Intent intent = new Intent(POC_CALLING_CONTACT_NAME);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("talking_name", talkingName);
        intent.putExtra("call_contact_name", contactName);
        // The two names go out as string extras and call_type as an int, so receivers must read
        // call_type with getIntExtra.
        intent.putExtra("call_type", callType);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setCallingContactName(String talkingName, String contactName, int callType) {
        sendSetCallingContactName(talkingName, contactName, callType);
    }

    private void sendSetGroupCallName(String groupName) {
        Log.d(TAG, "sendSetGroupCallName: 111");
        Intent intent = new Intent(GROUP_CALL_NAME);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("group_call_name", groupName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setGroupCallName(String groupName) {
        sendSetGroupCallName(groupName);
    }

    private void sendPocIsDizzy(int isDizzy) {
        Intent intent = new Intent(POC_IS_DIZZY);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // isDizzy is passed through unchanged as an int extra.
        intent.putExtra("poc_is_dizzy",isDizzy);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocIsDizzy(int isDizzy) {
        sendPocIsDizzy(isDizzy);
    }

    private void sendNotifyPocId(String pocId, String pocName) {
        Log.d(TAG, "sendNotifyPocId: 111");
        Intent intent = new Intent(POC_NOTIFY_POC_ID);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("poc_notify_id",pocId);
        intent.putExtra("poc_notify_name",pocName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocId(String pocId, String pocName) {
        sendNotifyPocId(pocId,pocName);
    }

    private void sendNotifyPocShortcut(String shortcut) {
        Log.d(TAG, "sendNotifyPocValidDate: 111");
        Intent intent = new Intent(POC_SHORTCUT);
        // FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
        intent.addFlags(0x01000000);
        intent.putExtra("poc_shortcut",shortcut);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocShortcut(String shortcut) {
        sendNotifyPocShortcut(shortcut);
    }

    private void sendNotifyPocValidDate(String validDate) {
        Log.d(TAG, "sendNotifyPocValidDate: 111");
        Intent intent = new Intent(POC_VALID_DATE);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("poc_valid_date",validDate);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocValidDate(String validDate) {
        sendNotifyPocValidDate(validDate);
    }

    private void sendNotifyDetailCallStatus(int callStatus, int obstinacyCallTotalNumber) {
        Log.d(TAG, "sendNotifyDetailCallStatus: 111");
        Intent intent = new Intent(POC_NOTIFY_DETAIL_CALL_STATUS);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // Both values go out as int extras under their own keys, unchanged.
        intent.putExtra("poc_call_status",callStatus);
        intent.putExtra("sendNotifyDetailCallStatus",obstinacyCallTotalNumber);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void notifyPocDetailCallStatus(int callStatus, int obstinacyCallTotalNumber) {
        sendNotifyDetailCallStatus(callStatus, obstinacyCallTotalNumber);
    }

    @Override
    public int getPreferredCallPriority() {
        // Reads the device-wide secure setting; returns 0 when the setting has never been written.
        return Settings.Secure.getInt(mContext.getContentResolver(), "preferred_voice_call_and_poc_priority_mode", 0);
    }

    @Override
    public int setActiveCallType(int callType) {
        // Returns the manager's result code unchanged.
        return mDreamManager.handup_setActiveCallType(callType);
    }

    @Override
    public void clearActiveCallType(int callType) {
        mDreamManager.handup_clearActiveCallType(callType);
    }

    @Override
    public int setActiveCallTypePriority(int callType, int priority) {
        return mDreamManager.handup_setActiveCallTypePriority(callType, priority);
    }

    @Override
    public int getActiveCallType() {
        return mDreamManager.handup_getActiveCallType();
    }

    @Override
    public int getActiveCallPriority() {
        return mDreamManager.handup_getActiveCallPriority();
    }

    @Override
    public void addBroadcastActions(IntentFilter filter) {
        // Keeps every action the parent registers and adds the media release action, so one
        // receiver gets both sets.
        super.addBroadcastActions(filter);
        filter.addAction("com.media.release");
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        // The parent handles its own actions first; the media release check then runs for every
        // broadcast this receiver gets.
        super.onAnalysisBroadcast(context, intent);
        if ("com.media.release".equals(intent.getAction())) {
            // listenerList is inherited without a type here, hence the cast; listeners are called
            // in list order on the receiving thread.
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                listener.recordOrVideoRelease();
            }
        }
    }

    @Override
    public String getActiveCallTypeChangedBroadcastAction() {
        // Action string this class reports for active-call-type change broadcasts.
        return "com.dream.action.ACTIVE_CALL_TYPE_CHANGED";
    }
}

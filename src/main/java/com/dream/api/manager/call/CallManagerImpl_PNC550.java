/*
 * Reads the preferred call priority from a secure setting and passes active-call-type calls
 * straight to the DreamInterfaceManager singleton's handup_ methods, returning their result codes
 * unchanged. It also adds "com.media.release" to the inherited broadcast filter, and after the
 * parent has handled a broadcast it calls recordOrVideoRelease on every listener when that action
 * arrives.
 */
package com.dream.api.manager.call;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dream.DreamInterfaceManager;
import android.provider.Settings;

import com.dream.api.infc.CallManagerListener;

import java.util.List;

class CallManagerImpl_PNC550 extends CallManagerImpl_PNC {
    private DreamInterfaceManager mDreamManager;

    private CallManagerImpl_PNC550() {
        super();
        // Runs the parent constructor first, then caches the singleton that every call-type method
        // below uses.
        mDreamManager = DreamInterfaceManager.getInstance();
    }

    @Override
    public int getPreferredCallPriority() {
        // The fallback is 2, so a device where the setting was never written reports priority mode
        // 2.
        return Settings.Secure.getInt(mContext.getContentResolver(), "preferred_voice_call_and_poc_priority_mode", 2);
    }

    @Override
    public int setActiveCallType(int callType) {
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
        super.addBroadcastActions(filter);
        // Parent actions stay registered; this one is added so onAnalysisBroadcast can see it.
        filter.addAction("com.media.release");
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        super.onAnalysisBroadcast(context, intent);
        // Checked after the parent's handling, for every broadcast received.
        if ("com.media.release".equals(intent.getAction())) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                listener.recordOrVideoRelease();
            }
        }
    }

    @Override
    public String getActiveCallTypeChangedBroadcastAction() {
        return "com.dream.action.ACTIVE_CALL_TYPE_CHANGED";
    }
}

/*
 * Handles the preferred call priority, active call types and the "com.media.release" broadcast
 * through DreamInterfaceManager, reading the secure setting with a fallback of 2. Setting a call
 * type's priority and reading the active priority are done by looking up the handup_ methods by
 * name at run time. A null result from either lookup is returned as 0, and a missing method is
 * raised as NoSuchMethodError. The other manager methods are called directly.
 */
package com.dream.api.manager.call;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dream.DreamInterfaceManager;
import android.provider.Settings;

import com.dream.api.infc.CallManagerListener;
import com.dream.api.utils.ClassUtil;

import java.util.List;

class CallManagerImpl_PNC550_1 extends CallManagerImpl_PNC {
    private DreamInterfaceManager mDreamManager;

    private CallManagerImpl_PNC550_1() {
        super();
        // Runs the parent constructor first, then caches the singleton used by both direct and
        // reflective calls.
        mDreamManager = DreamInterfaceManager.getInstance();
    }

    @Override
    public int getPreferredCallPriority() {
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
        try {
            // The method is looked up by name with two int parameters; callType and priority are
            // boxed to Integer for the call.
            Object object = ClassUtil.reflectMethod(mDreamManager, "handup_setActiveCallTypePriority", new Class[] {int.class, int.class}, new Object[] {callType, priority});
            // A null result becomes 0; otherwise the result must be an Integer, which is unboxed.
            return null == object ? 0 : (int)object;
        } catch (NoSuchMethodException e) {
            // A missing method surfaces as an unchecked NoSuchMethodError carrying the same
            // message, so callers need no checked exception.
            throw new NoSuchMethodError(e.getMessage());
        }
    }

    @Override
    public int getActiveCallType() {
        return mDreamManager.handup_getActiveCallType();
    }

    @Override
    public int getActiveCallPriority() {
        try {
            // Null parameter types and arguments ask for the no-argument form of the method.
            Object object = ClassUtil.reflectMethod(mDreamManager, "handup_getActiveCallPriority", null, null);
            return null == object ? 0 : (int)object;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
    }

    @Override
    public void addBroadcastActions(IntentFilter filter) {
        super.addBroadcastActions(filter);
        // Adds the media release action on top of the parent's actions.
        filter.addAction("com.media.release");
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        // The parent handles the broadcast first; each listener then gets recordOrVideoRelease
        // when the action matches.
        super.onAnalysisBroadcast(context, intent);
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

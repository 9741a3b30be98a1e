package com.dream.api.manager.call;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the PNC family (P50, PNC550, PNC550_1, PNC560): each model supplies the active call
 * type bookkeeping through DreamInterfaceManager.
 */
abstract class CallManagerImpl_PNC extends CallManagerImpl {

    protected CallManagerImpl_PNC() {
        super();
    }

    public abstract int getPreferredCallPriority();

    public abstract int setActiveCallType(int callType);

    public abstract void clearActiveCallType(int callType);

    public abstract int setActiveCallTypePriority(int callType, int priority);

    public abstract int getActiveCallType();

    public abstract int getActiveCallPriority();

    public abstract String getActiveCallTypeChangedBroadcastAction();

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
    }
}

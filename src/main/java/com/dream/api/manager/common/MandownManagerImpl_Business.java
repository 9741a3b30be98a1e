/*
 * Business variant of man-down monitoring: it supplies the three broadcast actions the base
 * receiver listens for and relays each one to every registered MandownListener.
 */
package com.dream.api.manager.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dream.api.infc.MandownListener;
import com.dream.api.utils.LogUtil;

public class MandownManagerImpl_Business extends MandownManagerImpl_Default {

    public static final String ACTION_MANDOWN_STATE_CHANGE = "com.dream.ACTION_MANDOWN_STATE_CHANGE";
    public static final String ACTION_MANDOWN_STOPPED = "com.dream.ACTION_MANDOWN_STOPPED";
    public static final String ACTION_MANDOWN_STARTED = "com.dream.ACTION_MANDOWN_STARTED";

    @Override
    public void addAction(IntentFilter intentFilter) {
        // Runs inside the base constructor, before this class's instance fields are initialised,
        // so only constants are used here.
        intentFilter.addAction(ACTION_MANDOWN_STATE_CHANGE);
        intentFilter.addAction(ACTION_MANDOWN_STOPPED);
        intentFilter.addAction(ACTION_MANDOWN_STARTED);
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("action: " + action);
        // At most one branch fires per intent, because the three actions differ.
        if (ACTION_MANDOWN_STATE_CHANGE.equals(action)) {
            for (MandownListener listener : mListeners) {
                // A state-change broadcast without the extra passes -1 as the state.
                listener.notifyMandownStateChange(intent.getIntExtra("extra_kwhat_state", -1));
            }
        }
        if (ACTION_MANDOWN_STOPPED.equals(action)) {
            for (MandownListener listener : mListeners) {
                listener.notifyMandownStopped();
            }
        }
        if (ACTION_MANDOWN_STARTED.equals(action)) {
            for (MandownListener listener : mListeners) {
                listener.notifyMandownStarted();
            }
        }
    }
}

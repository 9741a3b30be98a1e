/*
 * Business variant of lone-worker monitoring: it declares the three system broadcasts the base
 * receiver listens for, and turns each one into a call on every registered listener.
 */
package com.dream.api.manager.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dream.api.infc.LoneWorkerListener;
import com.dream.api.utils.LogUtil;

public class LoneWorkerManagerImpl_Business extends LoneWorkerManagerImpl_Default {

    public static final String ACTION_LONE_WORKER_STATE_CHANGED = "com.dream.ACTION_LONEWORKER_STATE_CHANGED";
    public static final String ACTION_LONE_WORKER_START = "com.dream.ACTION_LONEWORKER_STARTED";
    public static final String ACTION_LONE_WORKER_STOP = "com.dream.ACTION_LONEWORKER_STOPPED";
    public static final String KEY_EXTRA_STATE = "key_extra_state";

    @Override
    public void addAction(IntentFilter intentFilter) {
        // Called from the base constructor before this class's instance fields are set, so it uses
        // only static constants.
        intentFilter.addAction(ACTION_LONE_WORKER_STATE_CHANGED);
        intentFilter.addAction(ACTION_LONE_WORKER_START);
        intentFilter.addAction(ACTION_LONE_WORKER_STOP);
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("action: " + action);
        // The three checks are independent, but an action matches at most one of them; a state
        // change without the extra reports -1 to listeners.
        if(ACTION_LONE_WORKER_STATE_CHANGED.equals(action)) {
            for(LoneWorkerListener listener : mListeners) {
                listener.onStateChanged(intent.getIntExtra(KEY_EXTRA_STATE, -1));
            }
        }
        if(ACTION_LONE_WORKER_START.equals(action)) {
            for(LoneWorkerListener listener : mListeners) {
                listener.onLoneWorkerStarted();
            }
        }
        if(ACTION_LONE_WORKER_STOP.equals(action)) {
            for(LoneWorkerListener listener : mListeners) {
                listener.onLoneWorkerStopped();
            }
        }
    }
}

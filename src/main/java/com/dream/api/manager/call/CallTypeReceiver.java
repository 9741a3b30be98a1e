/*
 * Receives the call broadcasts registered by CallManagerImpl. On the environment-break action it
 * tells every listener to release its environment call, then it hands each intent to the manager's
 * onAnalysisBroadcast.
 */
package com.dream.api.manager.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dream.api.infc.CallManagerListener;

import java.util.List;

public class CallTypeReceiver extends BroadcastReceiver {

    final CallManagerImpl callManager;
    public CallTypeReceiver(CallManagerImpl callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(callManager.TAG, " action= " + intent.getAction());
        if (CallManagerImpl.ACTION_NEED_ENVIRONMENT_BREAK.equals(action)) {
            for (CallManagerListener listener : ((List<CallManagerListener>) callManager.listenerList)) {
                // A missing "type" extra is passed as 0.
                listener.releaseEnvironmentCall(intent.getIntExtra("type", 0));
            }
        }
        callManager.onAnalysisBroadcast(context, intent);

    }
}

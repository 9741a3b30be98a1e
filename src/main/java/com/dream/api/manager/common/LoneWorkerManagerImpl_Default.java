/*
 * Base for lone-worker managers. Its constructor registers one broadcast receiver whose actions
 * come from the subclass's addAction and whose intents go to the subclass's onAnalysisBroadcast.
 * Listeners are kept in a shared list that subclasses walk when dispatching. The start, stop,
 * state and menu methods here return false or 0 or do nothing, and subclasses may override them.
 */
package com.dream.api.manager.common;

import app.ui.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dream.api.bean.LoneWorkerConfig;
import com.dream.api.infc.LoneWorkerListener;
import com.dream.api.infc.LoneWorkerManager;
import com.dream.api.manager.SDKManager;

import java.util.ArrayList;
import java.util.List;

abstract class LoneWorkerManagerImpl_Default implements LoneWorkerManager {

    private static final String TAG = "LoneWorkerManagerImpl_D";
    /**
     * A plain list: adding the same listener twice makes it receive each event twice, and remove
     * drops one occurrence.
     */
    protected List<LoneWorkerListener> mListeners = new ArrayList<>();
    protected Context mContext = SDKManager.getApplicationContext();
    private LoneWorkerReceiver mLoneWorkerReceiver;

    public abstract void addAction(IntentFilter intentFilter);

    public abstract void onAnalysisBroadcast(Context context, Intent intent);

    public LoneWorkerManagerImpl_Default() {
        // Runs the subclass's addAction during superclass construction, before any subclass
        // instance field initialisers have run.
        initReceiver();
    }

    private void initReceiver() {
        if(mLoneWorkerReceiver == null) {
            mLoneWorkerReceiver = new LoneWorkerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            addAction(intentFilter);
            // On API level 32 and above, registration goes through NotificationHelper; lower
            // levels call registerReceiver directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                NotificationHelper.registerExportedReceiver(mContext, mLoneWorkerReceiver, intentFilter);
            } else {
                mContext.registerReceiver(mLoneWorkerReceiver, intentFilter);
            }
        }
    }

    @Override
    public void registerCallback(LoneWorkerListener callback) {
        // Null callbacks are ignored, so the dispatch loops never meet a null entry.
        if(callback != null) {
            mListeners.add(callback);
        }
    }

    @Override
    public void unregisterCallback(LoneWorkerListener callback) {
        if(callback != null) {
            mListeners.remove(callback);
        }
    }

    @Override
    public boolean start(LoneWorkerConfig param) {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void freeze(int enable) {

    }

    @Override
    public int isMenuVisible() {
        return 0;
    }

    @Override
    public void setMenuVisibility(int enable) {

    }

    @Override
    public int isFreezed() {
        return 0;
    }

    @Override
    public void notifyPocIncallState(int state) {

    }

    @Override
    public int isStarted() {
        return 0;
    }

    public class LoneWorkerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onAnalysisBroadcast(context, intent);
        }
    }
}

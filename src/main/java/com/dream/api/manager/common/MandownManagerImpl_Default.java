/*
 * Base for man-down managers, wired like the lone-worker base. The constructor sets the
 * application context and registers one receiver whose actions and handling come from the
 * subclass's abstract methods. Listeners sit in a list that subclasses iterate on each broadcast.
 * The query and control methods return 0 or a bean built from four zeros, and startMandown only
 * copies fields into a local config.
 */
package com.dream.api.manager.common;

import app.ui.NotificationHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dream.MandownConfig;
import android.os.Build;

import com.dream.api.bean.MandownConfigBean;
import com.dream.api.infc.MandownListener;
import com.dream.api.infc.MandownManager;
import com.dream.api.manager.SDKManager;

import java.util.ArrayList;
import java.util.List;

abstract class MandownManagerImpl_Default implements MandownManager {

    public static final String SERVICE_NAME = "mandown_service";
    
    private final String TAG=this.getClass().getSimpleName();
    protected Context mContext;
    public android.dream.MandownManager mandownManager ;
    protected List<MandownListener> mListeners= new ArrayList<>();
    private MandownReceiver mandownReceiver;

    public abstract void addAction(IntentFilter intentFilter);

    public abstract void onAnalysisBroadcast(Context context, Intent intent);

    @SuppressLint("WrongConstant")
    public MandownManagerImpl_Default() {
        // mContext must be set before initReceiver runs, because registration goes through it.
        mContext = SDKManager.getApplicationContext();
        initReceiver();
    }

    private void initReceiver() {
        // The null check limits each instance to one receiver registration.
        if(mandownReceiver == null) {
            mandownReceiver = new MandownReceiver();
            IntentFilter intentFilter = new IntentFilter();
            addAction(intentFilter);
            // On API level 32 and above, registration goes through NotificationHelper; lower
            // levels call registerReceiver directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                NotificationHelper.registerExportedReceiver(mContext, mandownReceiver, intentFilter);
            } else {
                mContext.registerReceiver(mandownReceiver, intentFilter);
            }
        }
    }

    @Override
    public int isMandownEnabled() {
        return 0;
    }


    @Override
    public void addMandownListener(MandownListener mandownListener) {
        // Null listeners are skipped; duplicates are kept, and each copy is notified.
        if(mandownListener != null) {
            mListeners.add(mandownListener);
        }
    }

    @Override
    public void removeMandownListener(MandownListener mandownListener) {
        if(mandownListener != null) {
            mListeners.remove(mandownListener);
        }
    }

    @Override
    public int startMandown(MandownConfigBean mandownConfig) {
        // The config is built but not handed to any system service
        MandownConfig config=new MandownConfig();
        // A null argument throws NullPointerException here, before anything is returned.
        config.preAlertTime=mandownConfig.preAlertTime;
        config.enterDelayTime=mandownConfig.enterDelayTime;
        config.exitDelayTime=mandownConfig.exitDelayTime;
        config.tiltAngle=mandownConfig.tiltAngle;
        return 0;
    }

    @Override
    public int resetMandown() {
        return 0;
    }

    @Override
    public int stopMandown() {
        return 0;
    }

    @Override
    public MandownConfigBean getMandownConfig() {
        // A new bean is built on every call, so a caller that changes it does not affect later
        // results.
        return new MandownConfigBean(0, 0, 0, 0);
    }

    @Override
    public int getMandownStatus() {
        return 0;
    }

    public class MandownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onAnalysisBroadcast(context, intent);
        }
    }
}

package com.dream.api.manager.common;

import app.ui.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dream.api.infc.WidgetKeyListener;
import com.dream.api.infc.WidgetKeyManager;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for widget key broadcasts and passes each widget code to every registered
 * WidgetKeyListener. The constructor registers a single receiver for com.dream.widget.keyEvent.
 * The listener list is copy-on-write, so the receiver can iterate while listeners are added or
 * removed.
 */
public class WidgetKeyManagerImpl_Default implements WidgetKeyManager {

    protected List<WidgetKeyListener> mListeners;
    private Context mContext;
    protected WidgetKeyReceiver mWidgetKeyReceiver;

    public WidgetKeyManagerImpl_Default() {
        mContext = SDKManager.getApplicationContext();
        mListeners = new CopyOnWriteArrayList<>();
        initReceiver();
    }

    private void initReceiver() {
        LogUtil.d("WidgetKeyManager action 111");
        // The null check keeps the receiver registered once even though addWidgetKeyListener calls
        // this again; from API level 32 registration goes through NotificationHelper, and below
        // that directly through the context.
        if (mWidgetKeyReceiver == null) {
            mWidgetKeyReceiver = new WidgetKeyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dream.widget.keyEvent");
            if (Build.VERSION.SDK_INT >= 32) {
                NotificationHelper.registerExportedReceiver(mContext, mWidgetKeyReceiver, intentFilter);
            } else {
                mContext.registerReceiver(mWidgetKeyReceiver, intentFilter);
            }
        }
    }

    @Override
    public void addWidgetKeyListener(WidgetKeyListener listener) {
        initReceiver();
        if (listener != null) {
            // Nulls are ignored and duplicates are kept, so a listener added twice receives each
            // code twice.
            mListeners.add(listener);
        }
    }

    @Override
    public void removeWidgetKeyListener(WidgetKeyListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public class WidgetKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.d("WidgetKeyManager action = " + action);
                // The action is checked even though the filter holds only this action; a missing
                // widget_code extra reaches listeners as -1.
                if ("com.dream.widget.keyEvent".equals(action)) {
                    int keycode = intent.getIntExtra("widget_code", -1);
                    for (WidgetKeyListener listener : mListeners) {
                        listener.widgetKeyStatus(keycode);
                    }

                }
            }
        }
    }
}

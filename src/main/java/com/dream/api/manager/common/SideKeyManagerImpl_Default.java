/*
 * Shared side-key plumbing: the constructor registers one BroadcastReceiver for a base action plus
 * whatever actions the subclass adds. Every intent other than the base action goes to the
 * subclass's dealReceiveData. Subclasses report decoded keys through callBackKey, which notifies
 * each registered SideKeyListener and then rebroadcasts the same pair locally under
 * com.dream.api.keyEvent.
 */
package com.dream.api.manager.common;

import app.ui.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dream.api.broadcast.LocalBroadcastManager;
import com.dream.api.infc.SideKeyListener;
import com.dream.api.infc.SideKeyManager;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 侧键管理的通用实现，子类负责添加机型相关的广播并解析.
 */
abstract class SideKeyManagerImpl_Default implements SideKeyManager {
    private static final String BASE_SIDE_KEY_ACTION = "com.dream.side.key.action";
    protected static final int ACTION_DOWN = 0;
    protected static final int ACTION_UP = 1;
    protected static final int LONG_CLICK = 4;
    private SideKeyReceiver mSideKeyReceiver;
    protected List<SideKeyListener> mListeners;
    private Context mContext;

    public SideKeyManagerImpl_Default() {
        mContext = SDKManager.getApplicationContext();
        mListeners = new CopyOnWriteArrayList<>();
        // initReceiver calls the abstract addAction while this constructor runs, before any
        // subclass field initializer or constructor body, so addAction may only rely on static
        // members.
        initReceiver();
    }

    private void initReceiver() {
        // The null check means repeated calls, such as the one from addSideKeyListener, register
        // the receiver only once.
        if (mSideKeyReceiver == null) {
            mSideKeyReceiver = new SideKeyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BASE_SIDE_KEY_ACTION);
            addAction(intentFilter);

            if (Build.VERSION.SDK_INT >= 26) {
                NotificationHelper.registerExportedReceiver(mContext, mSideKeyReceiver, intentFilter);
            } else {
                mContext.registerReceiver(mSideKeyReceiver, intentFilter);
            }
        }
    }

    public abstract void addAction(IntentFilter intentFilter) ;

    @Override
    public void addSideKeyListener(SideKeyListener listener) {
        initReceiver();
        if (listener != null) {
            // Duplicates are not filtered, so a listener added twice gets each key twice; each
            // removal takes out one entry.
            mListeners.add(listener);
        }
    }

    public abstract void dealReceiveData(Intent intent);

    public void callBackKey(int kv, int oc) {
        LogUtil.d("callBackKey, keycode: " + kv + " keyOperation: " + oc);
        // The copy-on-write list lets listeners add or remove themselves during this loop without
        // a ConcurrentModificationException, and the loop sees the list as it was when it began.
        for (SideKeyListener listener : mListeners) {
            listener.unsolKeyStatus(kv, oc);
        }
        sendKeyBroadcast(kv, oc);
    }

    @Override
    public void removeSideKeyListener(SideKeyListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * 发送本地广播
     */
    private void sendKeyBroadcast(int keycode, int keyOperation) {
        Intent intent = new Intent();
        intent.setAction("com.dream.api.keyEvent");
        intent.putExtra("keyCode", keycode);
        intent.putExtra("operator", keyOperation);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    class SideKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                LogUtil.d("SideKeyManager action= " + action);
                if (BASE_SIDE_KEY_ACTION.equals(action)) {
                    // Base-action extras use the names sendKeyBroadcast writes and are forwarded
                    // without subclass mapping; missing extras give key 0 and operation -1.
                    int keycode = intent.getIntExtra("keyCode", 0);
                    int keyOperation = intent.getIntExtra("operator", -1);
                    callBackKey(keycode, keyOperation);
                } else {
                    dealReceiveData(intent);
                }
            }
        }
    }
}

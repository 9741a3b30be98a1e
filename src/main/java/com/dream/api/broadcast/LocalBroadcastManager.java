package com.dream.api.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * App-local broadcasts of the SDK (e.g. "com.dream.api.keyEvent"). The intent is limited to the
 * application's own package, so only receivers of this app get it.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void sendBroadcast(Intent intent) {
        intent.setPackage(mAppContext.getPackageName());
        mAppContext.sendBroadcast(intent);
    }
}

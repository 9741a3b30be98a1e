/*
 * One-shot receiver for power-level replies. It passes the result and power_level extras to the
 * manager's stored listener, then unregisters itself and clears the manager's receiver field, so
 * the next setEnsPowerLevel registers a fresh one.
 */
package com.dream.api.manager.ens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetEnsPowerLevelReceiver extends BroadcastReceiver {

    final EnsCommonManagerImpl manager;

    SetEnsPowerLevelReceiver(EnsCommonManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no stored listener, the broadcast is ignored and the receiver stays registered.
        if (manager.mSetEnsPowerLevelListener != null) {
            // Missing extras arrive as -1.
            int result = intent.getIntExtra("result", -1);
            int power_level = intent.getIntExtra("power_level", -1);
            manager.mSetEnsPowerLevelListener.onCallback(result, power_level);
            if (manager.mSetEnsPowerLevelReceiver != null) {
                manager.mContext.unregisterReceiver(manager.mSetEnsPowerLevelReceiver);
                manager.mSetEnsPowerLevelReceiver = null;
            }
        }
    }

}

/*
 * One-shot battery level reader. getBatteryLife stores the callback and registers a receiver for
 * ACTION_BATTERY_CHANGED, which is a sticky broadcast, so the current state is delivered soon
 * after registration. On its first delivery the receiver reports the level and unregisters itself,
 * so each call yields one reading.
 */
package com.dream.api.manager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dream.api.infc.BatteryManager;
import com.dream.api.infc.GetBatteryLevelListener;
import com.dream.api.manager.SDKManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class BatteryManagerImpl implements BatteryManager {
	Context mContext = SDKManager.getApplicationContext();
	BatteryLevelReceiver mBatteryLevelReceiver;
	private List mListeners = new CopyOnWriteArrayList();
	GetBatteryLevelListener mGetBatteryLevelListener = null;

	public BatteryManagerImpl() {
	}

	@Override
	public void getBatteryLife(GetBatteryLevelListener getBatteryLevelListener) {
		if (getBatteryLevelListener != null) {
			// If a second call comes before delivery, the receiver is not registered again; the
			// stored callback is replaced, so only the latest one gets the level.
			initReceiver();
			mGetBatteryLevelListener = getBatteryLevelListener;
		}
	}

	private void initReceiver() {
		if (mBatteryLevelReceiver == null) {
			mBatteryLevelReceiver = new BatteryLevelReceiver();
			IntentFilter batteryLevelFilter = new IntentFilter();
			batteryLevelFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mContext.registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
		}
	}

	class BatteryLevelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mGetBatteryLevelListener != null) {
				// The raw "level" extra is passed as is, without scaling; a missing extra reports
				// 0.
				mGetBatteryLevelListener.onCallBack(intent.getIntExtra("level", 0));
			}
			if (mBatteryLevelReceiver != null) {
				// Unregistering and clearing the field lets the next getBatteryLife call register
				// a fresh receiver.
				mContext.unregisterReceiver(mBatteryLevelReceiver);
				mBatteryLevelReceiver = null;
			}
		}
	}
}

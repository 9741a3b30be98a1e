/*
 * Callbacks a listener implements to receive button events, volume changes, SCO and SPP state
 * changes, and battery level.
 */
package com.bridavel;

import android.support.annotation.Keep;

@Keep
public interface BluetoothSpp$BluetoothSppEventListener
{
	void onUserEvent(BluetoothSpp$BluetoothSppEvent pttPressed);
	void onVolumeChanged(boolean volumeUp);
	void onScoStateChanged(boolean state);
	void onSppStateChanged(boolean state);
	void onBatteryLevelChanged(int batteryLevel);
}

/*
 * Broadcast receiver whose onReceive only reads the shared fleet data store from BridaVelSystem
 * into a local.
 */
package com.bridavel;

import app.welsafen.FleetDataStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
  @Override
  public final void onReceive(final Context context, final Intent intent)
  {
	FleetDataStore dataStore = BridaVelSystem.dataStore;
  } // onReceive
}

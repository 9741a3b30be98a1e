package com.bridavel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding to BridaVelService: the hub keeps the service while it is bound.
 */
public final class FleetServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BridaVelSystem.service = ((BridaVelService.LocalBinder) binder).getService();
        BridaVelSystem.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BridaVelSystem.service = null;
        BridaVelSystem.serviceBound = false;
    }
}

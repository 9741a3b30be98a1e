package com.bridavel.thirdparty;

import android.os.RemoteException;

import device.hardware.DeviceHelper;

/**
 * Ends the vendor integrations when the hub shuts down: the ZTE LCD falls back to the
 * "not logged" status and the pending update request is dropped.
 */
public final class ThirdPartyServices {

    private ThirdPartyServices() {
    }

    public static void shutdown() {
        ZTE.updateApk = "";
        ZTE.mIUpdateService = null;
        try {
            ZTE.drawStatus(DeviceHelper.broadcastContext.getString(com.bridavel.R.string.notlogged));
        } catch (RemoteException e) {
            DeviceHelper.logException(e);
        }
    }
}

// Stand-in for the vendor AIDL callback com.seuic.scankey.IKeyEventCallback (Seuic scan-key service, not available
// off-device): only the methods app.statusview.KeyEventForwarder overrides, and its Binder base Stub.
package com.seuic.scankey;

import android.os.Binder;
import android.os.RemoteException;

public interface IKeyEventCallback {

    void onKeyDown(int keyCode) throws RemoteException;

    void onKeyUp(int keyCode) throws RemoteException;

    abstract class Stub extends Binder implements IKeyEventCallback {
    }
}

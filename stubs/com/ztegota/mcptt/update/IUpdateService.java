// Stand-in for the vendor AIDL interface com.ztegota.mcptt.update.IUpdateService (ZTE update service, not available
// off-device): the tree names the type, calls none of its methods, and takes it from the bound binder with
// Stub.asInterface.
package com.ztegota.mcptt.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUpdateService {

    abstract class Stub extends Binder implements IUpdateService {

        // The service object itself within one process, otherwise a proxy for the remote binder.
        public static IUpdateService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.ztegota.mcptt.update.IUpdateService");
            return local instanceof IUpdateService ? (IUpdateService) local : new IUpdateService() {
            };
        }
    }
}

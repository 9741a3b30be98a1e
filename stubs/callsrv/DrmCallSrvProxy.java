// Stand-in for the vendor NB call-service client library (callsrv: binder proxy of com.dream.callapi.IDrmCallSrvApi; not available off-device): only the members this project calls.
package callsrv;

import android.os.IBinder;
import android.os.RemoteException;

public class DrmCallSrvProxy implements CallSrvApi {

    public IBinder remote;

    public DrmCallSrvProxy(IBinder remote) {
        this.remote = remote;
    }

    public boolean canAcceptCall(int priority) throws RemoteException {
        return false;
    }

    public boolean canInitiateCall(int priority) throws RemoteException {
        return false;
    }

    public void notifyPriority(int priority) throws RemoteException {
    }
}

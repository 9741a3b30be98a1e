// Stand-in for the vendor NB call-service client library (callsrv: binder proxy of com.dream.callapi.IDrmCallSrvApi; not available off-device): only the members this project calls.
// It answers as the device's call service does: a call is refused while the radio is in a narrowband call; it keeps the priority it is told.
package callsrv;

import android.os.IBinder;
import android.os.RemoteException;

public class DrmCallSrvProxy implements CallSrvApi {

    public IBinder remote;
    /** The priority last told by notifyPriority (-1: none yet). */
    public int priority = -1;

    public DrmCallSrvProxy(IBinder remote) {
        this.remote = remote;
    }

    public boolean canAcceptCall(int priority) throws RemoteException {
        return !CallServiceManager.inNbCall();
    }

    public boolean canInitiateCall(int priority) throws RemoteException {
        return !CallServiceManager.inNbCall();
    }

    public void notifyPriority(int priority) throws RemoteException {
        this.priority = priority;
    }
}

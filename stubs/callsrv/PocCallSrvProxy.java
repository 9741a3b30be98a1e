// Stand-in for the vendor NB call-service client library (callsrv: binder proxy of com.dream.callapi.IPocCallSrvApiEx; not available off-device): only the members this project calls.
package callsrv;

import android.os.IBinder;
import android.os.RemoteException;

public class PocCallSrvProxy implements PocCallSrvApiEx {

    public IBinder remote;

    public PocCallSrvProxy(IBinder remote) {
        this.remote = remote;
    }

    public void setPocCallingContactName(String contactName, String contactNumber, int callType) throws RemoteException {
    }
}

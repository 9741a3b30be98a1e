// Stand-in for the vendor PDC550 call-service client library (callclient: binder proxy of the call service; not available off-device): only the members this project calls.
package callclient;

import android.os.IBinder;
import android.os.RemoteException;

public class ChatMessage implements CallService {

    public IBinder remote;

    public ChatMessage(IBinder remote) {
        this.remote = remote;
    }

    public boolean isPocAllowedAcceptCall(int priority) throws RemoteException {
        return false;
    }

    public boolean isPocAllowedInitiateCall(int priority) throws RemoteException {
        return false;
    }

    public void notifyPocCallStatus(String callFlag, int priority, boolean isEnd) throws RemoteException {
    }

    public void disableNbPtt(String tag) throws RemoteException {
    }

    public void enableNbPtt(String tag) throws RemoteException {
    }
}

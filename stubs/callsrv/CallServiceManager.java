// Stand-in for the vendor NB call-service client library (callsrv: client of the device call service; not available off-device): only the members this project calls.
// Off-device there is no call service to bind, so callSrvApi and pocCallSrvApiEx stay null and the connection listener is never called.
package callsrv;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import allowance.AllowanceResult;
import nbevent.NbCallEventListener;

public class CallServiceManager {

    public CallSrvApi callSrvApi;
    public PocCallSrvApiEx pocCallSrvApiEx;
    public int fullDuplexEventCount;

    private final Context mContext;
    private final ApiConnectionListener mConnectionListener;
    private final List<NbCallEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private boolean mPocConnected;

    public CallServiceManager(Context context, ApiConnectionListener listener) {
        mContext = context;
        mConnectionListener = listener;
    }

    public void registerCallEventListener(NbCallEventListener listener) {
        mEventListeners.add(listener);
    }

    public AllowanceResult checkAllowance(int priority) {
        return new AllowanceResult("", false);
    }

    public void setPocConnected(boolean connected) {
        mPocConnected = connected;
    }

    public void notifyCallPriority(int priority, int callType) {
    }
}

// Stand-in for the vendor NB call-service client library (callsrv: client of the device call service; not available off-device): only the members this project calls.
// As the device's call service does once bound, it connects (its proxies over a local Binder, then onApiConnectResult(0) on
// the main thread) and answers from the radio's call state: a PoC call is refused while the radio is in a narrowband call
// (sys.dmr.prop.in_nb_call 1, the property the vendor SDK reads too). It keeps the priorities it is told.
package callsrv;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import allowance.AllowanceResult;
import nbevent.NbCallEventListener;

public class CallServiceManager {

    public CallSrvApi callSrvApi;
    public PocCallSrvApiEx pocCallSrvApiEx;
    public int fullDuplexEventCount;
    /** The priority and call type last told by notifyCallPriority (-1: none yet). */
    public int callPriority = -1;
    public int callType = -1;

    private final Context mContext;
    private final ApiConnectionListener mConnectionListener;
    private final List<NbCallEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private boolean mPocConnected;

    public CallServiceManager(Context context, ApiConnectionListener listener) {
        mContext = context;
        mConnectionListener = listener;
        final Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException(); // the SDK's own transactions (11, 44, 51) return nothing
                return true;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callSrvApi = new DrmCallSrvProxy(service);
                pocCallSrvApiEx = new PocCallSrvProxy(service);
                mConnectionListener.onApiConnectResult(0);
            }
        });
    }

    /** Whether the radio is in a narrowband call, during which it refuses PoC calls. */
    static boolean inNbCall() {
        return SystemProperties.getInt("sys.dmr.prop.in_nb_call", 0) == 1;
    }

    public void registerCallEventListener(NbCallEventListener listener) {
        mEventListeners.add(listener);
    }

    public AllowanceResult checkAllowance(int priority) {
        return new AllowanceResult("", !inNbCall());
    }

    public void setPocConnected(boolean connected) {
        mPocConnected = connected;
    }

    public void notifyCallPriority(int priority, int callType) {
        callPriority = priority;
        this.callType = callType;
    }
}

// Stand-in for the hidden ZTE GoTa system service android.app.IGotaKeyMonitor ("gotakeymonitor", device firmware, not
// available off-device): only the member this project calls.
package android.app;

import android.os.RemoteException;

public interface IGotaKeyMonitor {

    void setHandler(IGotaKeyHandler handler) throws RemoteException;
}

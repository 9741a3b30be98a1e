// Stand-in for the hidden ZTE GoTa interface android.app.IGotaKeyHandler (device firmware, not available off-device):
// the key callback that IGotaKeyMonitor calls on the handler registered with setHandler (app.statusview.KeyHandler),
// and its Binder base Stub.
package android.app;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IGotaKeyHandler extends IInterface {

    void onKeyEvent(KeyEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IGotaKeyHandler {
    }
}

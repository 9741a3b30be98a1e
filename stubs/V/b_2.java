// Stand-in for the obfuscated Play services exception V.b_2 (internal, not in the tree): the unchecked wrapper that
// app.ui.FleetDatabase and app.ui.ActionClickListener throw for a RemoteException.
package V;

import android.os.RemoteException;

public class b_2 extends RuntimeException {

    public b_2(RemoteException cause) {
        super(cause);
    }
}

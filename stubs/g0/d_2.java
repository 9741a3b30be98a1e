// Stand-in for the obfuscated Google Maps callback wrapper g0.d_2 (Play services internal, not in the tree): a Binder
// carrying a g0.b_2 callback, written into a transaction by app.ui.FleetDatabase.registerCallback.
package g0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class d_2 extends Binder implements IInterface {
    public final b_2 callback;

    public d_2(b_2 callback) {
        this.callback = callback;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}

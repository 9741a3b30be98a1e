// Stand-in for the obfuscated Google Maps map delegate proxy h0.e_2 (Play services internal, not in the tree): a
// binder proxy (d0.a_2) for the map; app.ui.FleetDatabase and app.ui.ActionClickListener send it transactions.
package h0;

import android.os.IBinder;

public class e_2 extends d0.a_2 {

    public e_2(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }
}

// Stand-in for the obfuscated Google Maps fragment delegate proxy h0.f_2 (Play services internal, not in the tree):
// a binder proxy (d0.a_2) for the map fragment; app.ui.FleetDatabase sends it a callback registration.
package h0;

import android.os.IBinder;

public class f_2 extends d0.a_2 {

    public f_2(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }
}

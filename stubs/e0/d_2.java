// Stand-in for the obfuscated Play services parcel helper e0.d_2 (internal, not in the tree): only the member
// app.ui.FleetDatabase calls, which writes an interface's binder into a parcel.
package e0;

import android.os.IInterface;
import android.os.Parcel;

public final class d_2 {

    public static void b(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}

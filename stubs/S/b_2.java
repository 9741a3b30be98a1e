// Stand-in for the obfuscated Play services exception S.b_2 (internal, not in the tree): an exception carrying an API
// Status, built by app.ui.FleetDatabase.dispatchStatus.
package S;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    public final Status status;

    public b_2(Status status) {
        this.status = status;
    }
}

// Stand-in for the obfuscated Play services listener l0.b_2 (internal, not in the tree): the member
// app.ui.FleetDatabase.dispatchStatus calls to hand a failure to a listener.
package l0;

public interface b_2 {

    void a(Exception failure);
}

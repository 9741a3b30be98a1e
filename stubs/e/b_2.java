// Stand-in for the obfuscated library class e.b_2 (a bundled library's internal, not in the tree): the peer that
// app.ui.FleetDatabase.bindPeer links both ways through the field i.
package e;

public class b_2 {
    public Object i;
}

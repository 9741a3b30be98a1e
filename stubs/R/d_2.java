// Stand-in for the obfuscated library constant holder R.d_2 (a bundled library's internal, not in the tree): only
// the constant app.ui.FleetDatabase reads.
package R;

public final class d_2 {
    public static final d_2 c = new d_2();
}

// Stand-in for the obfuscated Google Maps callback g0.b_2 (Play services internal, not in the tree): only the type
// that app.ui.FleetDatabase.registerCallback takes.
package g0;

public interface b_2 {
}

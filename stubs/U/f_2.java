// Stand-in for the obfuscated Play services API options type U.f_2 (internal, not in the tree): only a parameter
// type of an app.ui.FleetDatabase constructor; no member is used.
package U;

public interface f_2 {
}

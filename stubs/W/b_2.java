// Stand-in for the obfuscated Play services API builder type W.b_2 (internal, not in the tree): only a parameter
// type of an app.ui.FleetDatabase constructor; no member is used.
package W;

public interface b_2 {
}

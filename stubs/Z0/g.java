// Stand-in for the obfuscated library class Z0.g (a bundled library's internal, not in the tree): only a parameter
// type of an app.ui.FleetDatabase constructor; no member is used.
package Z0;

public class g {
}

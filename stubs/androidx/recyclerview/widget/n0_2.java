// Stand-in for the obfuscated androidx.recyclerview class n0_2 (internal, not in the tree): an item with the adapter
// position a that app.ui.FleetDatabase shifts on inserts and removals.
package androidx.recyclerview.widget;

public class n0_2 {
    public int a;
}

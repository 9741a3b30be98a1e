// Stand-in for the obfuscated library class E0.c_2 (internal, not in the tree): a box whose rows run from h to i;
// app.ui.FleetDatabase copies it and reads those two rows.
package E0;

public class c_2 {
    public int h;
    public int i;

    public c_2(c_2 other) {
        this.h = other.h;
        this.i = other.i;
    }
}

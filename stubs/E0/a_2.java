// Stand-in for the obfuscated library class E0.a_2 (internal, not in the tree). app.ui.FleetDatabase uses it in two
// roles: as view-bounds flags (mask b, parent start c and end d, child start e and end f; a() tells whether the child
// bounds meet the mask) and as a row entry of which it prints e and f.
package E0;

public class a_2 {
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;

    /**
     * The mask holds one 4-bit field per comparison (child start with parent start at bit 0, child start with parent
     * end at bit 4, child end with parent start at bit 8, child end with parent end at bit 12); each field allows
     * greater (1), equal (2) and/or less (4). An empty field allows anything.
     */
    public boolean a() {
        return matches(0, e, c) && matches(4, e, d) && matches(8, f, c) && matches(12, f, d);
    }

    public boolean matches(int shift, int child, int parent) {
        int allowed = (b >> shift) & 7;
        if (allowed == 0) {
            return true;
        }
        int relation = child > parent ? 1 : (child == parent ? 2 : 4);
        return (allowed & relation) != 0;
    }
}

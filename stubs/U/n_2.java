// Stand-in for the obfuscated Play services precondition helper U.n_2 (internal, not in the tree): only the member
// app.ui.FleetDatabase calls, a null check that returns its argument.
package U;

public final class n_2 {

    public static <T> T b(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}

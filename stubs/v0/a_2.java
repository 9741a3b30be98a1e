// Stand-in for the obfuscated library class v0.a_2 (internal, not in the tree): two points and the number of colour
// transitions on the line between them, as app.ui.FleetDatabase.countTransitions returns them.
package v0;

import com.google.zxing.ResultPoint;

public final class a_2 {
    public final ResultPoint from;
    public final ResultPoint to;
    public final int transitions;

    public a_2(ResultPoint from, ResultPoint to, int transitions) {
        this.from = from;
        this.to = to;
        this.transitions = transitions;
    }
}

// Stand-in for the obfuscated library class K0.a_2 (internal, not in the tree): a candidate centre of a square
// alignment mark in a scanned code image, with the module size measured around it. app.ui.FleetDatabase's
// findAlignmentPattern returns it; K0.b_2 creates it.
package K0;

import com.google.zxing.ResultPoint;

public class a_2 extends ResultPoint {
    public final float moduleSize;

    public a_2(float x, float y, float moduleSize) {
        super(x, y);
        this.moduleSize = moduleSize;
    }
}

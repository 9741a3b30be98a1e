// Stand-in for the obfuscated library class K0.b_2 (internal, not in the tree): the search window and the checks
// for an alignment mark (a dark module ringed by light modules) that app.ui.FleetDatabase.findAlignmentPattern
// scans row by row. a is the image, b the candidates found so far, c/d the window's left/top and e/f its width/
// height. a(counts) tells whether a light-dark-light run triple fits the module size; b(row, endX, counts) checks
// the column through the triple's middle and returns a candidate once a second sighting confirms it.
package K0;

import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;

public class b_2 {
    public final BitMatrix a;
    public final ArrayList b = new ArrayList();
    public final int c;
    public final int d;
    public final int e;
    public final int f;
    private final float moduleSize;
    private final ResultPointCallback callback;

    public b_2(BitMatrix image, int left, int top, int width, int height, float moduleSize, ResultPointCallback callback) {
        this.a = image;
        this.c = left;
        this.d = top;
        this.e = width;
        this.f = height;
        this.moduleSize = moduleSize;
        this.callback = callback;
    }

    /** Each of the three runs must be within half a module of one module. */
    public boolean a(int[] counts) {
        float tolerance = moduleSize / 2.0F;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - counts[i]) >= tolerance) {
                return false;
            }
        }
        return true;
    }

    /**
     * The triple ended at endX on row. Its dark run's middle column is measured vertically the same way; a fitting
     * column gives a candidate. A candidate near an earlier one (within a module, similar size) returns both
     * averaged; otherwise it is kept, reported to the callback, and null is returned.
     */
    public a_2 b(int row, int endX, int[] counts) {
        float centerX = endX - counts[2] - counts[1] / 2.0F;
        int column = (int) centerX;
        int height = a.getHeight();
        if (column < 0 || column >= a.getWidth() || !a.get(column, row)) {
            return null;
        }
        int limit = (int) (moduleSize * 2) + 1;
        int up = row;
        while (up >= 0 && a.get(column, up) && row - up <= limit) {
            up--;
        }
        int down = row;
        while (down < height && a.get(column, down) && down - row <= limit) {
            down++;
        }
        int lightAbove = 0;
        for (int y = up; y >= 0 && !a.get(column, y) && lightAbove <= limit; y--) {
            lightAbove++;
        }
        int lightBelow = 0;
        for (int y = down; y < height && !a.get(column, y) && lightBelow <= limit; y++) {
            lightBelow++;
        }
        int dark = down - up - 1;
        if (!a(new int[]{lightAbove, dark, lightBelow})) {
            return null;
        }
        float centerY = (up + 1 + down) / 2.0F;
        float size = (counts[0] + counts[1] + counts[2] + lightAbove + dark + lightBelow) / 6.0F;
        for (Object item : b) {
            a_2 seen = (a_2) item;
            if (Math.abs(seen.getX() - centerX) <= size && Math.abs(seen.getY() - centerY) <= size
                    && Math.abs(seen.moduleSize - size) <= Math.max(1.0F, size / 2.0F)) {
                return new a_2((seen.getX() + centerX) / 2.0F, (seen.getY() + centerY) / 2.0F,
                        (seen.moduleSize + size) / 2.0F);
            }
        }
        a_2 candidate = new a_2(centerX, centerY, size);
        b.add(candidate);
        if (callback != null) {
            callback.foundPossibleResultPoint(candidate);
        }
        return null;
    }
}

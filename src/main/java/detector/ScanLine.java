/*
 * Records one scanned row segment as its index, the caller's counts array itself, and two result
 * points at the segment's start and end on that row. Equality and hash use the index alone.
 */
package detector;

import com.google.zxing.ResultPoint;

public final class ScanLine {

    public final int index;
    public final int[] counts;
    public final ResultPoint[] points;

    public ScanLine(int index, int start, int end, int row, int[] counts) {
        this.index = index;
        this.counts = counts;
        this.points = new ResultPoint[]{new ResultPoint((float) start, (float) row), new ResultPoint((float) end, (float) row)};
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ScanLine)) {
            return false;
        } else {
            ScanLine line = (ScanLine) obj;
            return this.index == line.index;
        }
    }

    public final int hashCode() {
        return this.index;
    }
}

/*
 * Point tagged with its source scan line and a mutable count; equality uses only x and y.
 */
package detector;

public final class CandidatePoint extends Point2 {

    public final ScanLine line;
    public int count;

    public CandidatePoint(int x, int y, ScanLine line) {
        super(x, y);
        this.line = line;
    }
}

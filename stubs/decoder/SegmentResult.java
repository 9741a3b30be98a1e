// Stand-in for the obfuscated barcode-library class decoder.SegmentResult (internal, not in the tree): the outcome
// of one pass of app.ui.PocBridgeManager.decodeSegment, done with the finished segment, or not done (null) after a
// mode change.
package decoder;

public class SegmentResult {
    public final DecodedSegment segment;
    public final boolean done;

    public SegmentResult(DecodedSegment segment, boolean done) {
        this.segment = segment;
        this.done = done;
    }
}

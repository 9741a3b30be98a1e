// Stand-in for the obfuscated barcode-library class decoder.DecodedSegment (internal, not in the tree): the text of
// one separator-ended run decoded by app.ui.PocBridgeManager, the bit index after it and, when hasValue is set, a
// digit read after the separator that belongs to the next run.
package decoder;

public class DecodedSegment {
    public final int nextIndex;
    public final String text;
    public final boolean hasValue;
    public final int value;

    public DecodedSegment(int nextIndex, String text) {
        this.nextIndex = nextIndex;
        this.text = text;
        this.hasValue = false;
        this.value = 0;
    }

    public DecodedSegment(int nextIndex, int value, String text) {
        this.nextIndex = nextIndex;
        this.text = text;
        this.hasValue = true;
        this.value = value;
    }
}

// Stand-in for the obfuscated barcode-library class decoder.DigitPair (internal, not in the tree): two digits read
// together by app.ui.PocBridgeManager.decodeSegment (10 stands for the field separator) and the bit index after them.
package decoder;

public class DigitPair {
    public final int nextIndex;
    public final int first;
    public final int second;

    public DigitPair(int nextIndex, int first, int second) {
        this.nextIndex = nextIndex;
        this.first = first;
        this.second = second;
    }
}

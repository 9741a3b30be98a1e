// Stand-in for the obfuscated barcode-library class decoder.DecodedChar (internal, not in the tree): one character
// read by app.ui.PocBridgeManager.decodeSegment and the bit index just after it.
package decoder;

public class DecodedChar {
    public final int index;
    public final char ch;

    public DecodedChar(int index, char ch) {
        this.index = index;
        this.ch = ch;
    }
}

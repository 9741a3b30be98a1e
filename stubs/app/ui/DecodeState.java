// Stand-in for an obfuscated barcode-library class fused into app.ui (internal, not in the tree): the read position
// and the current character mode (1 numeric, 2 alphanumeric, 3 extended) of app.ui.PocBridgeManager.decodeSegment.
package app.ui;

public class DecodeState {
    public int bitPos;
    public int mode = 1;
}

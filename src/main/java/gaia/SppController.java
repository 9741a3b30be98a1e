package gaia;

import app.ui.MultiTypeCallback;

/**
 * State of one SPP headset link, shared by SppConnection and BridgeHandler.
 */
public final class SppController {
    public BluetoothConnection connection;
    /** The SPP state listener (a MultiTypeCallback of kind 4). */
    public MultiTypeCallback userInterface;
    /** The last message received, answered by the acknowledgement. */
    public GaiaMessage lastMessage;
    public boolean connected;
    public boolean connecting;
}

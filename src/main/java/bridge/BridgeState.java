package bridge;

/**
 * Shared state of the POC/DMR bridge, kept in PocBridgeManager.instance.secondary.
 */
public final class BridgeState {
    /** DMR status; 2 means the DMR side is busy. */
    public int status;
    /** Active mode; 1 is idle. */
    public int mode;
    public boolean busy;
    public boolean dualTransmission;
    public boolean repeaterMode;
}

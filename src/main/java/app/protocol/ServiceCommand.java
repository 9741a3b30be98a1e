package app.protocol;

/**
 * A command without a body: PING (2), PONG (3), WARMUP (4), UPDATE (14), SYSTEM (84). The no-arg form is LOGIN
 * (17), which the client sends after the server accepted DEVICE_CONFIG.
 */
public final class ServiceCommand extends Message2 {
    public ServiceCommand() {
        super(17, (byte) 0);
    }

    public ServiceCommand(int i, byte b) {
        super(i, b);
    }
}

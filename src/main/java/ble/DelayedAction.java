/*
 * Deferred job whose kind picks the action: kind 0 calls refreshDevices(false) on an accessory
 * manager, and any other kind reconnects a GATT connection.
 */
package ble;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((BleAccessoryManager) target).refreshDevices(false);
                break;
            }
            default: {
                GattConnection connection = (GattConnection) target;
                // A failed reconnect is dropped silently, and nothing here retries it.
                try {
                    connection.reconnect();
                } catch (Exception ex) {
                }
            }
        }
    }
}

package device.hardware;

/**
 * Alternating red/green LED blink on XL01 and FS501 devices: greenOn tells which LED is lit now;
 * each app.ui.DeferredAction2 kind 10 run swaps them.
 */
public final class LedBlink {
    public boolean greenOn;
}

/*
 * Watch-list entry holding a characteristic UUID, a bit mask, an expected value and the last raw
 * value.
 */
package ble;

import java.util.UUID;

public final class WatchedCharacteristic {
    public byte mask;
    public int expectedValue;
    public UUID uuid;
    public byte[] lastValue;
}

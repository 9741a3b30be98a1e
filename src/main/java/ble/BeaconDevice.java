/*
 * Decodes an iBeacon-style advertisement: the constructor reads a 16-byte proximity UUID and two
 * big-endian 16-bit ids at fixed offsets of the raw scan record, then stamps the time of the
 * sighting.
 */
package ble;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public final class BeaconDevice extends ScannedDevice {
    public UUID uuid = null;
    public short major = 0;
    public short minor = 0;
    public int flags = 0;
    public int reserved = 0;
    public double distance = 0;
    public long lastSeenMillis = 0;

    public BeaconDevice(BleAccessoryManager manager, BluetoothDevice device, byte[] scanRecord) {
        super(manager, device, scanRecord);

        // Proximity UUID: scan record bytes 9..16 and 17..24, big-endian
        long mostSigBits = 0L;
        for (int i = 9; i < 17; i++) {
            mostSigBits = mostSigBits << 8 | scanRecord[i] & 0xFF;
        }
        long leastSigBits = 0L;
        for (int i = 17; i < 25; i++) {
            leastSigBits = leastSigBits << 8 | scanRecord[i] & 0xFF;
        }
        this.uuid = new UUID(mostSigBits, leastSigBits);

        // Wrapping with an offset starts the read at byte 25. getShort is signed, so the bytes
        // 0x80 0x01 give -32767 rather than 32769. A record shorter than 29 bytes throws here or
        // in the loops above.
        ByteBuffer bb = ByteBuffer.wrap(scanRecord, 25, 2);
        bb.order(ByteOrder.BIG_ENDIAN);
        this.major = bb.getShort();
        bb = ByteBuffer.wrap(scanRecord, 27, 2);
        bb.order(ByteOrder.BIG_ENDIAN);
        this.minor = bb.getShort();

        this.lastSeenMillis = System.currentTimeMillis();
    }
}

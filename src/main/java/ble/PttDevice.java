/*
 * A push-to-talk button reached over GATT. Static tables filled by initialize hold the device-name
 * prefixes that mark a PTT accessory and the characteristics to watch, each with a bit mask.
 * handleCharacteristic receives every read or notified value from GattCallback and matches it
 * against the watch list. It reports a press or release to the manager only when the masked bits
 * change.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public final class PttDevice extends GattConnection {
    public static final ArrayList namePrefixes = new ArrayList();
    public static final ArrayList watchList = new ArrayList();

    /**
     * Both lists start empty, so this must run before isPttName or handleCharacteristic can match
     * anything. Each call appends, so repeated calls add the entries again.
     */
    public static final void initialize() {
        ArrayList devices = namePrefixes;
        devices.add("Blu-PTT");
        devices.add("ASB");
        devices.add("PTT-Z");
        devices.add("PTT-AZ");
        devices.add("WS ALERT");
        devices.add("WS PROTAC");
        devices.add("WS LITECOM");
        devices.add("LYNKNEX");
        devices.add("DUSUN");
        devices.add("TID");
        devices.add("POA121");
        devices.add("AIRYSCOM");
        addWatch(1, 1, "0000ff01-0000-1000-8000-00805f9b34fb");
        addWatch(1, 1, "127fbeef-cb21-11e5-93d0-0002a5d5c51b");
        // One UUID can carry several entries with different masks, so single bits of the same byte
        // act as separate buttons; here they are bits 1, 4 and 2.
        addWatch(4, 1, "127fbeef-cb21-11e5-93d0-0002a5d5c51b");
        addWatch(2, 2, "127fbeef-cb21-11e5-93d0-0002a5d5c51b");
        addWatch(1, 1, "894c8042-e841-461c-a5c9-5a73d25db08e");
        addWatch(1, 1, "0000FFE1-0000-1000-8000-00805f9b34fb");
        addWatch(1, 1, "0000FF01-0002-0000-6573-828983677977");
        addWatch(1, 2, "0000FF02-0002-0000-6573-828983677977");
        addWatch(1, 1, "FE53AB12-02D0-334D-B424-0002A5D5C51B");
        addWatch(4, 1, "FE53AB12-02D0-334D-B424-0002A5D5C51B");
        addWatch(2, 2, "FE53AB12-02D0-334D-B424-0002A5D5C51B");
        addWatch(1, 2, "62150003-4202-93AE-EB11-164FE4E131A1");
        addWatch(1, 1, "00001014-d102-11e1-9b23-00025b00a5a5");
    }

    /**
     * UUID.fromString ignores case, so the upper-case strings above compare equal to the same
     * UUIDs in lower case. The mask is narrowed to a byte.
     */
    public static void addWatch(int mask, int expectedValue, String uuid) {
        WatchedCharacteristic wc = new WatchedCharacteristic();
        wc.uuid = UUID.fromString(uuid);
        wc.mask = (byte) mask;
        wc.expectedValue = expectedValue;
        watchList.add(wc);
    }

    public static Boolean isPttName(String str) {
        if (str == null)
            return false;
        ArrayList nameList = namePrefixes;
        Iterator iter = nameList.iterator();
        Boolean isPtt = false;
        boolean loop = true;
        while (loop) {
            if (iter.hasNext()) {
                String prefix = (String) iter.next();
                // The prefix test ignores case: "blu-ptt x" matches "Blu-PTT", but "My Blu-PTT"
                // does not.
                if (str.toLowerCase().startsWith(prefix.toLowerCase())) {
                    isPtt = true;
                    break;
                }
            } else
                break;
        }
        return isPtt;
    }

    @Override
    public final void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        ArrayList watchedList = watchList;
        Iterator iter = watchedList.iterator();
        while (true) {
            while (iter.hasNext()) {
                WatchedCharacteristic wch = (WatchedCharacteristic) iter.next();
                UUID watchedUuid = wch.uuid;
                // Every matching entry is processed, not only the first one.
                if (watchedUuid.equals(uuid)) {
                    synchronized (wch) {
                        Boolean isPressed = true;
                        // An empty value throws here, and GattCallback catches and logs the error.
                        byte firstByte = value[0];
                        int mask = wch.mask;
                        byte currentVal = (byte) (firstByte & mask);
                        // A press needs all the mask bits to be set. With mask 4, a first byte of
                        // 0x05 masks to 0x04, which equals the mask, so it is a press; 0x03 masks
                        // to 0, so it is a release.
                        if (currentVal != mask) {
                            isPressed = false;
                        }

                        // report only when the masked bits changed since the last value
                        byte[] lastValue = wch.lastValue;
                        // With no earlier value the baseline is 0. A first value with the bit set
                        // reports a press, and a first released value reports nothing.
                        if (lastValue == null) {
                            byte previousVal = 0;
                            if (currentVal != previousVal) {
                                this.manager.dispatchButtonEvent(this, wch, isPressed);
                            }
                        } else {
                            byte lastVal = lastValue[0];
                            byte previousVal = (byte) (lastVal & wch.mask);
                            if (currentVal != previousVal) {
                                this.manager.dispatchButtonEvent(this, wch, isPressed);
                            }
                        }
                        // The entry is static and shared by every PttDevice, so this baseline is
                        // common to all buttons with that characteristic. The array is stored here
                        // by reference.
                        wch.lastValue = value;
                    }
                }
            }
            return;
        }
    }

    public PttDevice(BleAccessoryManager manager, BluetoothDevice device, byte[] scanRecord) {
        super(manager, device, scanRecord);
    }

    public PttDevice(BleAccessoryManager manager, JSONObject args) {
        super(manager, args);
    }
}

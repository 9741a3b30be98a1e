/*
 * Matches an AudioDeviceInfo whose id equals deviceId; any other object type fails the cast with
 * ClassCastException.
 */
package app.audio;

import android.media.AudioDeviceInfo;

import java.util.function.Predicate;

public final class DeviceIdPredicate implements Predicate {

    public final int deviceId;

    public DeviceIdPredicate(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public final boolean test(Object device) {
        return ((AudioDeviceInfo) device).getId() == deviceId;
    }
}

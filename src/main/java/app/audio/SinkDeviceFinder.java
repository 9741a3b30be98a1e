/*
 * Applied to AudioDeviceInfo objects one at a time, it writes the id of each built-in speaker that
 * is a sink into the shared AtomicInteger, so after a full pass it holds the last such speaker
 * seen.
 */
package app.audio;

import android.media.AudioDeviceInfo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class SinkDeviceFinder implements Consumer {

    public final AtomicInteger sinkId;

    public SinkDeviceFinder(AtomicInteger sinkId) {
        this.sinkId = sinkId;
    }

    @Override
    public final void accept(Object device) {
        AudioDeviceInfo d = ((AudioDeviceInfo) device);
        if (d.isSink() && d.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
            sinkId.set(d.getId());
        }
    }
}

// Stand-in for the osmdroid tile-storage provider (obfuscated package maptiles) whose media receiver is fused into
// app.ui.DeviceStateReceiver (its default kind): osmdroid's MapTileFileStorageProviderBase keeps
// onMediaMounted/onMediaUnmounted protected, so this subclass opens them to that receiver.
package maptiles;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase;

public abstract class StorageMonitor extends MapTileFileStorageProviderBase {
    public StorageMonitor(IRegisterReceiver registerReceiver, int threadPoolSize, int pendingQueueSize) {
        super(registerReceiver, threadPoolSize, pendingQueueSize);
    }

    public void onMounted() {
        onMediaMounted();
    }

    public void onUnmounted() {
        onMediaUnmounted();
    }
}

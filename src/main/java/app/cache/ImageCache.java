package app.cache;

import android.content.Context;

import app.storage.AppStorage;
import app.ui.PocBridgeManager;
import device.hardware.DeviceHelper;

import java.io.File;

/**
 * Avatar and logo images received from the server, stored as files named by their hash. The
 * folders are taken from the application context when the class is first used.
 */
public final class ImageCache {
    /** Folder of customLogo.png (the external files directory). */
    public static File logoDir;
    /** Image files named by hash. */
    public static PocBridgeManager bridgeManager;
    /** Files kept by storage jobs. */
    public static PocBridgeManager storage;
    /** The shared cache that screens and the session look images up in. */
    public static final ImageCache cache = new ImageCache();

    static {
        Context context = DeviceHelper.applicationContext;
        if (context != null) {
            logoDir = new File(AppStorage.getExternalDir());
            bridgeManager = new PocBridgeManager(AppStorage.getDirectory(AppStorage.IMAGES));
            storage = new PocBridgeManager(AppStorage.getDirectory(AppStorage.JOBS));
        }
    }

    /** Whether an image with this hash is stored. */
    public boolean contains(String hash) {
        PocBridgeManager files = bridgeManager;
        return hash != null && files != null && files.fileExists(hash);
    }

    /** The stored bytes (byte[]) of the image with this hash, or null when none is stored. */
    public Object get(String hash) {
        if (!contains(hash)) {
            return null;
        }
        return bridgeManager.readBytes(hash);
    }
}

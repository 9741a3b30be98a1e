package app.storage;

import android.content.Context;
import android.net.Uri;

import device.hardware.DeviceHelper;

import java.io.File;

/**
 * The app's folders under its external files directory (internal files directory when no
 * external storage is mounted). Each kind of content has its own folder, created on first use.
 */
public final class AppStorage {
    /** Folder of downloaded installation packages (BridaVel.apk, BridaVel.tmp). */
    public static final int INSTALL_PACKAGES = 11;
    /** Folder of avatar and logo images, named by their hash. */
    public static final int IMAGES = 12;
    /** Folder of files kept by storage jobs. */
    public static final int JOBS = 13;

    /** The photo being taken by the camera app, kept until its activity returns. */
    public static Uri captureUri;
    public static String capturePath;

    /** The root folder path, or null while no context is known. */
    public static String getExternalDir() {
        Context context = DeviceHelper.applicationContext;
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Path of the folder for the given kind, without a trailing separator; the folder is created. */
    public static String getDirectory(int kind) {
        String root = getExternalDir();
        if (root == null) {
            return null;
        }
        String name;
        switch (kind) {
            case INSTALL_PACKAGES:
                name = "InstallPackges";
                break;
            case IMAGES:
                name = "Images";
                break;
            case JOBS:
                name = "Jobs";
                break;
            default:
                name = "Media" + kind;
                break;
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Like getDirectory, with a trailing separator so that a file name can be appended. */
    public static String getFolder(int kind) {
        return getDirectory(kind) + File.separator;
    }
}

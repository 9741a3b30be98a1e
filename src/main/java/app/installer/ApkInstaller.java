package app.installer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import device.hardware.DeviceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a downloaded APK to the system package installer, which asks the user to confirm the
 * update.
 */
public final class ApkInstaller {
    /** Broadcast the installer sends with the session's status. */
    public static final String ACTION_INSTALL_STATUS = "com.bridavel.INSTALL_STATUS";

    /** Set when an update was announced and is to be installed once downloaded. */
    public static boolean pendingInstall;

    /**
     * Copies the APK into a new installer session and commits it. Returns false when there is no
     * context or the file cannot be read.
     */
    public static boolean install(File apkFile) {
        Context context = DeviceHelper.applicationContext;
        if (context == null || apkFile == null || !apkFile.isFile()) {
            return false;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        params.setSize(apkFile.length());
        PackageInstaller.Session session = null;
        try {
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite("BridaVel.apk", 0, apkFile.length())) {
                byte[] buffer = new byte[65536];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                session.fsync(out);
            }
            Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(context.getPackageName());
            PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, status,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pending.getIntentSender());
            pendingInstall = false;
            return true;
        } catch (IOException e) {
            DeviceHelper.logException(e);
            if (session != null) {
                session.abandon();
            }
            return false;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}

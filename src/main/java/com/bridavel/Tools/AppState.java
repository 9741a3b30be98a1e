package com.bridavel.Tools;

import android.app.KeyguardManager;
import android.content.Context;

import java.io.File;

import app.ui.AppLog;
import com.bridavel.MainActivity;
import device.hardware.DeviceHelper;

/**
 * Application-wide state questions the hub asks: foreground/background, lock screen, layout size,
 * third-party integrations, and where a login token is kept.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * Records an application event (connecting, connected, logged in, ...) in the log.
     */
    public static void logEvent(String name) {
        AppLog.logInfo("AppState", "event " + name);
    }

    /**
     * True while the main screen is resumed, i.e. shown to the user.
     */
    public static boolean isAppInForeground() {
        return (MainActivity.resumed);
    }

    /**
     * The app runs in the background: no activity of it is visible.
     */
    public static boolean isBackgroundMode() {
        return (!isAppInForeground());
    }

    /**
     * The device shows its lock screen.
     */
    public static boolean isLockScreenMode() {
        Context context = DeviceHelper.applicationContext;
        if (context == null) {
            return (false);
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return ((keyguard != null) && keyguard.isKeyguardLocked());
    }

    /**
     * Compact (phone) layouts show one pane at a time; wider screens (600 dp and more) show side
     * panels.
     */
    public static boolean isCompactLayout() {
        Context context = DeviceHelper.applicationContext;
        if (context == null) {
            return (true);
        }
        return (context.getResources().getConfiguration().smallestScreenWidthDp < 600);
    }

    /**
     * Third-party (vendor) integrations run only on the ZTE 350 terminals with their LCD and
     * update services.
     */
    public static boolean isThirdPartyEnabled() {
        return (DeviceHelper.isZte350Device());
    }

    /**
     * The file that keeps the login token of the account with this id.
     */
    public static File getLoginFile(int id) {
        return (new File(DeviceHelper.applicationContext.getFilesDir(), "login_" + id));
    }
}

/*
 * Reads an integer setting and watches it for changes. It uses Settings.Global when the device
 * mode is "PNC660" and Settings.Secure otherwise, and the read and the watched URI follow the same
 * choice. Per-user Secure reads go through reflection on getIntForUser and fall back to the
 * default on failure. registerObserver delivers the fresh "dream_secret_mode_status" value to a
 * listener on the main thread; the returned observer must be passed to unregisterObserver to stop
 * updates.
 */
package com.dream.api.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import java.lang.reflect.Method;

public class SecretModeMonitor {

    public static int getSecureIntForUser(ContentResolver cr, String name, int def, int userHandle) {
        try {
            // getIntForUser is looked up by reflection. Any failure prints the trace and yields
            // def, and so does a result that is not an Integer.
            Method method = Settings.Secure.class.getMethod("getIntForUser", ContentResolver.class, String.class, int.class, int.class);
            Object value = method.invoke(null, cr, name, def, userHandle);
            return (value instanceof Integer)
                    ? (Integer) value
                    : def;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static int getSettingValue(Context context, String key, int def, int userId) {
        if ("PNC660".equals(PropUtil.getDeviceMode())) {
            return Settings.Global.getInt(context.getContentResolver(), key, def);
        }
        // userId is not used; the secure read always asks for user handle 0.
        return SecretModeMonitor.getSecureIntForUser(context.getContentResolver(), key, def, 0);
    }

    private static Uri getUriForType(String key) {
        if ("PNC660".equals(PropUtil.getDeviceMode())) {
            return Settings.Global.getUriFor(key);
        }
        return Settings.Secure.getUriFor(key);
    }

    public static ContentObserver registerObserver(final Context context, final OnSettingChangedListener listener) {
        Uri uri = getUriForType("dream_secret_mode_status");

        // A Handler on the main looper makes onChange run on the main thread. The value is reread
        // on each change because the notification does not carry it.
        ContentObserver observer = new ContentObserver(new Handler(context.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                int status = getSettingValue(context, "dream_secret_mode_status", 0, 0);
                listener.onValueChanged(status);
            }
        };

        // With notifyForDescendants false, only changes to this exact URI trigger the observer.
        context.getContentResolver().registerContentObserver(uri, false, observer);
        return observer;
    }

    public static void unregisterObserver(Context context, ContentObserver observer) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public interface OnSettingChangedListener {
        /**
         * @param value the current secret mode status
         */
        public void onValueChanged(int value);
    }

    public enum SettingType {
        SECURE,
        SECURE_WITHOUT_USER,
        GLOBAL;
    }
}

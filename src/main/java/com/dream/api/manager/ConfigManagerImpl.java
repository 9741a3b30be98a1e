/*
 * Implements the SDK's configuration interface in three ways: it broadcasts intents for other
 * components to act on, it reads location-provider state and a persisted GNSS-mode system
 * property, and it forwards system-property and home-key calls to a DreamInterfaceManager. The
 * context comes from SDKManager at construction, so SDKManager.init must run before an instance is
 * built. The broadcast methods send a fixed action with at most one extra and report nothing back.
 * Methods that need DreamInterfaceManager pick it on each call: listed device models use its
 * static getInstance, and other models ask the context for the "dream_interface_service" system
 * service.
 */
package com.dream.api.manager;

import android.content.Context;
import android.content.Intent;
import android.dream.DreamInterfaceManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.dream.api.infc.ConfigManager;
import com.dream.api.utils.PropUtil;

public class ConfigManagerImpl implements ConfigManager {
    private static final String ACTION_SLEEP_SCREEN = "com.dream.sleep.screen";
    private static final String ACTION_ENVIRONMENT_CALL_RELEASE = "com.dream.environment.call.release";
    private static final String ACTION_CHANNEL_TIPS_ENABLE = "com.dream.channel.tips.enable";
    private static final String LOCATION_SETTING_ACTION = "com.dream.setting.LOCATION_SETTING";

    private final String KEY_DREAM_GNSS_MODE = "persist.sys.dream.gnssmode";
    private Context mContext;

    public ConfigManagerImpl() {
        // Throws SDKException if SDKManager.init has not stored a context yet.
        mContext = SDKManager.getApplicationContext();
    }

    public static String getGnssMode() {
        // An unset property comes back as the null default, and callers test it with
        // TextUtils.isEmpty, which accepts null as well as an empty string.
        return SystemProperties.get("persist.sys.dream.gnssmode", null);
    }

    public static boolean getNetworkStatus(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isNetworkEnabled;
    }

    public static boolean isGpsLocationEnabled(final Context context) {
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = false;
        // A failure while querying the provider is logged and counts as GPS off, so the
        // location-mode fallback below decides the result.
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isGPSEnabled) {
            // Location counts as on when the secure LOCATION_MODE is anything but
            // LOCATION_MODE_OFF, with OFF assumed if the setting is missing. For example, a
            // network-only mode returns true even though GPS is off.
            return (Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF);
        }
        return isGPSEnabled;

    }

    /**
     * 广播释放camera的请求
     */
    @Override
    public void applyCamera() {
        // Sends a broadcast with no extras; whatever receives this action performs the release.
        Intent intent = new Intent();
        intent.setAction("com.dream.RELEASE_CAMERA_ACTION");
        mContext.sendBroadcast(intent);
    }

    @Override
    public String getDeviceSN() {
        return PropUtil.getDeviceSN();
    }

    @Override
    public String getSystemProp(String key) {
        DreamInterfaceManager dreamInterfaceManage;
        // The manager is fetched before the key is checked, so this lookup also runs for an empty
        // key.
        if (PropUtil.getDeviceMode().equals("HYT-P50 Pro") || PropUtil.getDeviceMode().equals("HYT-P50")) {
            dreamInterfaceManage = DreamInterfaceManager.getInstance();
        } else {
            dreamInterfaceManage = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        }
        // A null or empty key returns null without calling the manager.
        if (!TextUtils.isEmpty(key)) {
            return dreamInterfaceManage.handup_getSystemProp(key);
        }
        return null;
    }

    @Override
    public int isSwitchToBeidou() {
        // The result code is 0 when the network provider is off and 3 when it is on, plus 0 for
        // GPS off, 1 for the "beidou" mode or 2 for the "gps" mode. For example, network on, GPS
        // on and the property "beidou" gives 3 + 1 = 4.
        if (!TextUtils.isEmpty(getGnssMode())) {
            if (getNetworkStatus(mContext)) {
                if (!isGpsLocationEnabled(mContext)) {
                    return 3;
                } else {
                    String gnssMode = SystemProperties.get("persist.sys.dream.gnssmode", null);
                    // The comparison is case-sensitive, so any other spelling falls through to the
                    // final return 0.
                    if (gnssMode.equals("beidou")) {
                        return 4;
                    } else if (gnssMode.equals("gps")) {
                        return 5;
                    }
                }
            } else {
                if (!isGpsLocationEnabled(mContext)) {
                    return 0;
                } else {
                    String gnssMode = SystemProperties.get("persist.sys.dream.gnssmode", null);
                    if (gnssMode.equals("beidou")) {
                        return 1;
                    } else if (gnssMode.equals("gps")) {
                        return 2;
                    }
                }
            }
        } else {
            // With no stored mode, an enabled GPS provider is reported as GPS mode. GPS with
            // network gives 5, GPS alone gives 2, network alone gives 3, and both off gives 0.
            if (getNetworkStatus(mContext) || isGpsLocationEnabled(mContext)) {
                if (isGpsLocationEnabled(mContext)) {
                    if (getNetworkStatus(mContext)) {
                        return 5;
                    } else {
                        return 2;
                    }
                }
                if (getNetworkStatus(mContext)) {
                    if (isGpsLocationEnabled(mContext)) {
                        return 5;
                    } else {
                        return 3;
                    }
                }
            } else {
                return 0;
            }
        }
        // Reached only when GPS is enabled and the property holds a value other than "beidou" or
        // "gps".
        return 0;
    }

    @Override
    public void releaseMedia(int action) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ENVIRONMENT_CALL_RELEASE);
        // The int travels under the extra name "type".
        intent.putExtra("type", action);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setChannelTipsEnable(boolean enable) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHANNEL_TIPS_ENABLE);
        intent.putExtra("channel_tips_enable", enable);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setGpsStatus(boolean enable) {
        Intent intent = new Intent();
        intent.setAction(LOCATION_SETTING_ACTION);
        // Only requests the change by broadcast; delivery is asynchronous, so isGpsLocationEnabled
        // may not reflect it right after this returns.
        intent.putExtra("location_status", enable);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setHomeKeyDisable(boolean disable) {
        DreamInterfaceManager dreamInterfaceManage;
        if (PropUtil.getDeviceMode().equals("HYT-P50 Pro") || PropUtil.getDeviceMode().equals("HYT-P50")) {
            dreamInterfaceManage = DreamInterfaceManager.getInstance();
        } else {
            // On models outside the list, the call is made only on API 24 and 25 (N and N_MR1); on
            // other versions the method returns without effect.
            boolean mIsSupportPowerKey = (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);
            if (!mIsSupportPowerKey) return;
            dreamInterfaceManage = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        }
        dreamInterfaceManage.handup_setHomeKeyDisable(disable);
    }

    @Override
    public void setScreenSleep() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SLEEP_SCREEN);
        mContext.sendBroadcast(intent);
    }

    @Override
    public int setSystemProp(String key, String value) {
        DreamInterfaceManager dreamInterfaceManage;
        if (PropUtil.getDeviceMode().equals("HYT-P50 Pro") || PropUtil.getDeviceMode().equals("HYT-P50") || PropUtil.getDeviceMode().equals("PNC660") || PropUtil.getDeviceMode().equals("HYT-P60")) {
            dreamInterfaceManage = DreamInterfaceManager.getInstance();
        } else {
            dreamInterfaceManage = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        }
        dreamInterfaceManage.handup_setSystemProp(key, value);
        // Returns 0 whenever the call above returns normally; the value does not come from
        // handup_setSystemProp.
        return 0;
    }
}

/*
 * Implements device queries on top of Android system APIs and a vendor system service: identity
 * numbers (IMEI, IMSI, serial), secret, hide and emergency modes read from Settings, build-version
 * checks, and a toast broadcast. Many methods branch on the model string from PropUtil and return
 * an empty string or zero on models they do not cover. Hidden platform calls (SystemProperties,
 * Settings.Secure.getIntForUser, TelephonyManager.getImei) are reached by reflection, and a
 * failure there falls back to the caller's default instead of propagating. The context is fetched
 * once at construction from SDKManager.
 */
package com.dream.api.manager.common;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.dream.DreamInterfaceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dream.api.infc.DeviceManager;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.LogUtil;
import com.dream.api.utils.PropUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DeviceManagerImpl_Default implements DeviceManager
{


    /**
     * Application context fetched once in the constructor; settings reads, getSystemService calls
     * and the broadcast all go through it.
     */
    protected Context mContext;

    public DeviceManagerImpl_Default()
    {
        mContext = SDKManager.getApplicationContext();
    }

    @Override
    public String getDefaultImei()
    {
        // Only the four listed models are served, and each equals call re-reads the model string.
        // Other models get an empty string while a missing interface instance yields null, so
        // callers must handle both.
        if (PropUtil.getDeviceMode().equals("PNC560")||PropUtil.getDeviceMode().equals("PNC460")||PropUtil.getDeviceMode().equals("HYT-P50 Pro")||PropUtil.getDeviceMode().equals("HYT-P50")) {

            DreamInterfaceManager dreamInterfaceManager = DreamInterfaceManager.getInstance();
            if(null == dreamInterfaceManager)
                return null;
            // Catches NoSuchMethodError, the linkage error thrown when the running system's class
            // has no such method; the code then falls through to the empty string.
            try {
                // The getter runs twice: once for the log line and once for the returned value.
                LogUtil.d("Imei :"+dreamInterfaceManager.getDefaultImei());
                return dreamInterfaceManager.getDefaultImei();
            }catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }

        }
        return "";
    }

    @Override
    public String getDefaultImsi()
    {
        if (PropUtil.getDeviceMode().equals("PNC560")||PropUtil.getDeviceMode().equals("PNC460")||PropUtil.getDeviceMode().equals("HYT-P50 Pro")||PropUtil.getDeviceMode().equals("HYT-P50")) {

            DreamInterfaceManager dreamInterfaceManager = DreamInterfaceManager.getInstance();
            if(null == dreamInterfaceManager)
                return null;
            try {
                return dreamInterfaceManager.getDefaultImsi();
            }catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }

        }
        return "";
    }


    @Override
    public boolean getSafeVersion() {
        if("PNC660".equals(PropUtil.getDeviceMode()))
            return true;
        return false;
    }

    @Override
    public int getSecretModeStatus() {
        int status = 0;
        // One model stores the flag in Settings.Global; all others read Settings.Secure for user
        // 0. Both paths yield 0 when nothing can be read.
        if("PNC660".equals(PropUtil.getDeviceMode()))
            status = getGlobalInt(mContext.getContentResolver(), "dream_secret_mode_status", 0);
        else
            status = getSecureIntForUser(mContext.getContentResolver(),
                    "dream_secret_mode_status", 0);
        return status;
    }

    @Override
    public int getSecretModeMeeting() {
        int status = 0;
        if("PNC660".equals(PropUtil.getDeviceMode()))
            status = getGlobalInt(mContext.getContentResolver(), "dream_secret_mode_meeting_switch", 0);
        else
            status = getSecureIntForUser(mContext.getContentResolver(),
                "dream_secret_mode_meeting_switch", 0);
        return status;
    }

    @Override
    public int setColorForPoc(int color) {
        // Returns 0 on other models and when the interface or method is unavailable, so 0 cannot
        // tell those cases apart from a genuine zero result.
        if(PropUtil.getDeviceMode().equals("PNC660")) {
            DreamInterfaceManager dreamInterfaceManager = DreamInterfaceManager.getInstance();
            if(null == dreamInterfaceManager)
                return 0;
            try {
                return dreamInterfaceManager.setColorForPoc(color);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int getHideModeStatus()
    {
        return getSecureIntForUser(mContext.getContentResolver(),
                "dream_hide_mode_status", 0);
    }

    @Override
    public String getImeis(int slot)
    {
        if (PropUtil.getDeviceMode().equals("PNC560")||PropUtil.getDeviceMode().equals("PNC460")||PropUtil.getDeviceMode().equals("HYT-P50 Pro")||PropUtil.getDeviceMode().equals("HYT-P50")) {

            DreamInterfaceManager dreamInterfaceManager = DreamInterfaceManager.getInstance();
            if(null == dreamInterfaceManager)
                return null;
            try {
                return dreamInterfaceManager.getImeis(slot);
            }catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }

        }
        return "";
    }

    @Override
    public String getImsis(int slot)
    {
        if (PropUtil.getDeviceMode().equals("PNC560")||PropUtil.getDeviceMode().equals("PNC460")||PropUtil.getDeviceMode().equals("HYT-P50 Pro")||PropUtil.getDeviceMode().equals("HYT-P50")) {

            DreamInterfaceManager dreamInterfaceManager = DreamInterfaceManager.getInstance();
            if(null == dreamInterfaceManager)
                return null;
            try {
                return dreamInterfaceManager.getImsis(slot);
            }catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }

        }
        return "";
    }

    @Override
    public int getEmergencyAlarmType() {
        return getSecureIntForUser(mContext.getContentResolver(),
                "dream_emergency_alarm_type", 0);
    }

    @Override
    public String getCurrentDevice() {
        return PropUtil.getDeviceMode();
    }

    @Override
    public boolean isVersionAfterTwo() {

        // Worked example: for a version string whose second character is 2 and whose sixth and
        // seventh characters read 12, version is 2 and date 12, so the result is true. If those
        // two characters read 09, date is 9 and the result is false. Strings shorter than seven
        // characters, or non-numeric positions, give false.
        String versionNo = getSystemProper("ro.build.dream.version", null);
        if (versionNo == null || versionNo.length() < 7)
            return false;
        Integer version = tryParse(versionNo.substring(1, 2));
        Integer date = tryParse(versionNo.substring(5, 7));
        if (version != null && date != null && date >= 10 && version == 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isExistShelterMode()
    {
        String versionNo = getSystemProper("ro.build.dream.version", null);

        if(versionNo == null || versionNo.length()<7)
            return false ;

        try {
            // tryParse can return null, and unboxing that into int throws; the catch turns it into
            // false, giving the same results as isVersionAfterTwo.
            int version = tryParse(versionNo.substring(1, 2));
            int date = tryParse(versionNo.substring(5, 7));

            if (date >= 10 && version == 2) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @TargetApi(23)
    public String getDeviceImei() {
        // TelephonyManager.getImei is looked up by reflection rather than called directly; on any
        // reflective failure imei becomes an empty string.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = null;
        // 获取类的字节码 比如TelephonyManager.class
        Class<? extends TelephonyManager> class1 = telephonyManager.getClass();

        try {
            // 获取方法对象，在这里方法名称就是一个普普通通的字符串
            Method method = class1.getMethod("getImei");
            // 取反射方法里面的值
            imei = (String) method.invoke(telephonyManager);
        } catch (NoSuchMethodException|IllegalAccessException| InvocationTargetException e) {
            e.printStackTrace();
            imei = "";
        }
        // Left-pads to 17 characters with zeros. A 15-digit value gains two leading zeros, and an
        // empty result becomes seventeen zeros, which meets the startsWith check below and
        // triggers the vendor fallback.
        String peiImei = flushLeft(17, imei);
        if(peiImei == null || "".equals(peiImei) || peiImei.startsWith("0000"))
        {
            // The fallback goes through the vendor system service and returns its value unpadded,
            // whereas the TelephonyManager path returns the padded string.
            DreamInterfaceManager dreamInterface = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
            if(null != dreamInterface)
            {
                try {
                    return dreamInterface.getDefaultImei();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        }
        return peiImei;
    }

    @Override
    public String getDeviceSlotImei(int slotId) {

        String imei = "";

        // Returns an empty string when the service is absent or lacks getImeis, so no model check
        // is needed here.
        DreamInterfaceManager dreamInterface = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        if(null != dreamInterface)
        {
            try {
                imei = dreamInterface.getImeis(slotId);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                imei = "";
            }
        }
        return imei;
    }

    @Override
    public String getDeviceSN() {
        return PropUtil.getDeviceSN();
    }

    @Override
    public void thirdBroadcastForToast(String toastStr) {
        // Only sends the broadcast; whether a toast appears depends on a receiver registered for
        // this action.
        Intent intent = new Intent("com.dream.ACTION_SYSTEM_FOR_THIRD");
        intent.putExtra("system_third_toast", toastStr);
        mContext.sendBroadcast(intent);
    }

    @Override
    public int getP1VirtualPttState() {
        int state = 0;
        state = Settings.Secure.getInt(mContext.getContentResolver(),
                "p1_virtual_ptt_state", 0);
        return state;
    }

    @Override
    public int getP2VirtualPttState() {
        int state = 0;
        state = Settings.Secure.getInt(mContext.getContentResolver(),
                "p2_virtual_ptt_state", 0);
        return state;
    }

    public static int getGlobalIntByReflection(ContentResolver cr, String name, int defaultValue) {
        int value = defaultValue;
        try {
            // Any reflective failure is printed and the default is returned unchanged.
            Method method = Settings.Global.class.getMethod("getInt", ContentResolver.class, String.class, int.class);
            value = (Integer) method.invoke(null, cr, name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public int getSafetySubstituteState() {
        return getGlobalIntByReflection(mContext.getContentResolver(), "user_domain_safety_substitute_state", 0);
    }

    /**
     * Pads value on the left with '0' until it reaches length; longer strings come back unchanged
     * and null passes through.
     */
    private static String flushLeft(int length, String value)
    {
        if (value == null)
            return value;

        StringBuffer sb = new StringBuffer(value);

        while (sb.length() < length)
            sb.insert(0, '0');
        return sb.toString();
    }

    private String getSystemProper(String con, String string) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver argument is ignored; any failure,
            // including the class being unavailable, returns the supplied default.
            return (String) get.invoke(systemProperties, con, string);
        } catch (Exception e) {
            e.printStackTrace();

            return string;
        }
    }

    /**
     * Returns null instead of throwing on text that is not an integer, letting callers test for
     * null.
     */
    public static Integer tryParse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int getSecureIntForUser(ContentResolver cr, String name,
                                          int def) {
        // Reads for user handle 0.
        return getSecureIntForUser(cr, name, def, 0);
    }

    public static int getSecureIntForUser(ContentResolver cr, String name,
                                          int def, int userHandle) {
        int answer = def;
        try {
            Method method = Settings.Secure.class.getMethod("getIntForUser",
                    ContentResolver.class, String.class, int.class, int.class);
            Object object = method.invoke(null, cr, name, def, userHandle);
            // Only an Integer result replaces the default; any other return value or an exception
            // leaves def.
            if (object instanceof Integer) {
                answer = ((Integer) object).intValue();
            }
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        return answer;
    }

    @Override
    public int getGlobalInt(ContentResolver cr, String name, int def) {
        int answer = def;
        try {
            // Exceptions are logged with the setting name, and the default is returned.
            answer = Settings.Global.getInt(cr, name, def);
        } catch (Exception ex) {
            Log.e("getGlobalInt", "Unexpected error while getting setting: "
                    + name, ex);
        }
        return answer;
    }


    @Override
    public boolean isSafeVersion()
    {
        // Always false here; getSafeVersion is the model-dependent check.
        return false;
    }

    @Override
    public int getDeviceType()
    {
        // -1 is the only value this class produces for getDeviceType and turnOff.
        return -1;
    }

    @Override
    public int turnOff(int index)
    {
        return -1;
    }
}

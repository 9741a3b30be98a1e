/*
 * Reads device identity and state from Android system properties. It reports the device mode,
 * picks a serial-number source per device family, maps an integer property to a default call tag,
 * and reads the NB and third-party call-status flags. Its support checks compare the caller's
 * strings with the current device mode or with ClassUtil.getNbMode.
 */
package com.dream.api.utils;

import android.annotation.SuppressLint;
import android.dream.DreamInterfaceManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dream.api.constant.Device;

import java.lang.reflect.Field;

public class PropUtil
{
  /**
   * These values match the case labels in getDefaultCallTag, which uses the numbers as literals.
   */
  private static final int TYPE_DEFAULT = 0;
  private static final int TYPE_NB = 5;
  private static final int TYPE_PDC550 = 4;
  private static final int TYPE_PNC380 = 1;
  private static final int TYPE_PNC550 = 2;
  private static final int TYPE_PNC550_1 = 3;
  private static final int TYPE_THIRD = 100;
  
  public PropUtil() {}
  
  /**
   * For example, a property value of 3 gives "PNC550_1". An unset property (read as 0) or any
   * unlisted value such as 6 gives "Default".
   */
  public static String getDefaultCallTag()
  {
    String str;
    switch (SystemProperties.getInt("sys.dream.prop.default_call_tag", 0))
    {
    case 100: 
      str = "THIRD";
      break;
    case 5: 
      str = "NB";
      break;
    case 4: 
      str = "PDC550";
      break;
    case 3: 
      str = "PNC550_1";
      break;
    case 2: 
      str = "PNC550";
      break;
    case 1: 
      str = "PNC380";
      break;
    default: 
      str = "Default";
    }
    return str;
  }
  
  /**
   * A PNC380 whose product name is msm8909_512 is reported as "PNC380L". Otherwise the model is
   * returned as is, and an empty model gives "".
   */
  public static String getDeviceMode()
  {
    String model = SystemProperties.get("ro.product.model", "");
    String name = SystemProperties.get("ro.product.name", "");
    LogUtil.d("getDeviceMode: currentDevice:" + model + ",name:" + name);
    if (model.equals("PNC380") && name.equals("msm8909_512")) {
      return "PNC380L";
    }
    return !TextUtils.isEmpty(model) ? model : "";
  }
  
  /**
   * On NB devices persist.dream.serialno is read, then persist.sys.serialno if that is empty.
   * Other devices start from persist.radio.sn. PNC550 reads sys.device.id below SDK 28, or else
   * DreamInterfaceManager. The PNC560 group and HYT-P50 models read persist.sys.serialno through
   * DreamInterfaceManager. Every other model keeps persist.radio.sn. Each getDeviceMode call
   * re-reads properties and logs.
   */
  public static String getDeviceSN()
  {
    String sn;
    if (ClassUtil.isNB())
    {
      sn = SystemProperties.get("persist.dream.serialno", "");
      if (TextUtils.isEmpty(sn)) {
        sn = SystemProperties.get("persist.sys.serialno", "");
      }
    }
    else
    {
      sn = SystemProperties.get("persist.radio.sn", "");
      if (getDeviceMode().equals("PNC550")) {
        if (Build.VERSION.SDK_INT < 28) {
          sn = SystemProperties.get("sys.device.id", "");
        } else {
          try
          {
            sn = DreamInterfaceManager.getInstance().getSystemProperties("persist.radio.sn");
          }
          catch (NoSuchMethodError e)
          {
            LogUtil.e("NoSuchMethodError: getDeviceSN() ");
            sn = SystemProperties.get("persist.radio.sn", "");
          }
        }
      } else if ((!getDeviceMode().equals("PNC560")) && (!getDeviceMode().equals("PNC460")) && (!getDeviceMode().equals("ST-500R")) && (!getDeviceMode().equals("ST-400R")) && (!getDeviceMode().equals("PNC660")) && (!getDeviceMode().equals("HYT-P60")))
      {
        if ((getDeviceMode().equals("HYT-P50 Pro")) || (getDeviceMode().equals("HYT-P50")))
        {
          try
          {
            String deviceMode = getDeviceMode();
            sn = DreamInterfaceManager.getInstance().getSystemProperties("persist.sys.serialno");
            LogUtil.d("DeviceMode: " + deviceMode + " getDeviceSN(): " + sn);
          }
          catch (NoSuchMethodError e)
          {
            LogUtil.e("NoSuchMethodError: getDeviceSN() ");
            sn = SystemProperties.get("persist.sys.serialno", "");
          }
        }
      }
      else
      {
        try
        {
          String deviceMode = getDeviceMode();
          sn = DreamInterfaceManager.getInstance().getSystemProperties("persist.sys.serialno");
          LogUtil.d("DeviceMode: " + deviceMode + " getDeviceSN(): " + sn);
        }
        catch (NoSuchMethodError e)
        {
          LogUtil.e("NoSuchMethodError: getDeviceSN() ");
          sn = SystemProperties.get("persist.sys.serialno", "");
        }
      }
    }
    return sn;
  }
  
  /**
   * Returns 0 when the property is unset.
   */
  public static int getDreamCallStatus()
  {
    return SystemProperties.getInt("sys.dmr.prop.in_nb_call", 0);
  }
  
  /**
   * Uses reflection to call SystemProperties.get. Any failure prints the stack trace and returns
   * defaultValue.
   */
  @SuppressLint({"PrivateApi"})
  public static String getSystemProper(String key, String defaultValue)
  {
    String value = defaultValue;
    try
    {
      Class systemProperties = Class.forName("android.os.SystemProperties");
      value = (String)systemProperties.getMethod("get", new Class[] { String.class, String.class }).invoke(systemProperties, new Object[] { key, defaultValue });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return value;
  }
  
  public static int getThirdCallStatus()
  {
    return SystemProperties.getInt("sys.dmr.prop.in_poc_call", 0);
  }
  
  /**
   * Reads every declared field of Device as a static String value and returns true on the first
   * one equal to getDeviceMode. A field that cannot be accessed is skipped after printing its
   * stack trace.
   */
  public static boolean isCompatibleDevice()
  {
    Field[] fields = Device.class.getDeclaredFields();
    boolean compatible = false;
    for (int i = 0; i < fields.length; i++)
    {
      try
      {
        String mode = (String)fields[i].get(Device.class);
        if (getDeviceMode().equals(mode)) {
          return true;
        }
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
    }
    return compatible;
  }
  
  /**
   * Compares with PropUtil.getDeviceMode, so a PNC380 reported as "PNC380L" does not match
   * "PNC380". Empty arguments return false.
   */
  public static boolean isSupport(String... modes)
  {
    int count = modes.length;
    for (int j = 0; j < count; j++) {
      if (modes[j].equals(getDeviceMode())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * ClassUtil.getNbMode is queried again for each argument. For example,
   * isSupportMode("NB_Tftsb_TMO") is true only on DSP type 1 with net mode 0.
   */
  public static boolean isSupportMode(String... modes)
  {
    int count = modes.length;
    for (int j = 0; j < count; j++) {
      if (modes[j].equals(ClassUtil.getNbMode())) {
        return true;
      }
    }
    return false;
  }
}

/*
 * Picks manager implementations at runtime. Class names are built by adding a suffix taken from
 * ro.product.model, the SDK level, or which DSP framework classes can be loaded. getObject then
 * creates them by reflection through their no-argument constructors. If a class is missing,
 * getObject falls back to an NB or Business variant and then a Default variant. The class also
 * holds reflection helpers and a static NbKeyListener that is kept only on NB devices.
 */
package com.dream.api.utils;

import android.annotation.SuppressLint;
import android.dsp.proxy.DspManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dream.api.manager.SDKManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassUtil
{
  private static final String BUSINESS = "Business";
  private static final String DEFAULT = "Default";
  private static final String NB = "NB";
  private static NbKeyListener listener;
  
  private ClassUtil() {}
  
  public static String getCallManagerImplName()
  {
    return "com.dream.api.manager.call.CallManagerImpl_" + getCallMode();
  }
  
  /**
   * The checks run in sequence and a later match overwrites an earlier one, so isNB or isPDC550
   * overrides any model match. For example, a "PNC550" model on SDK 27 first gives "PNC550_1" but
   * becomes "NB" if the NB classes load. An empty result falls back to PropUtil.getDefaultCallTag.
   */
  private static String getCallMode()
  {
    String callMode = "";
    String model = SystemProperties.get("ro.product.model", "");
    if ("PNC550".equals(model)) {
      callMode = Build.VERSION.SDK_INT < 28 ? "PNC550_1" : "PNC550";
    }
    // these models share the PNC560 call implementation
    if ("PNC560".equals(model) || "PNC460".equals(model) || "PNC660".equals(model) || "HYT-P60".equals(model)
        || "ST-500R".equals(model) || "ST-400R".equals(model)) {
      callMode = "PNC560";
    }
    if ("HYT-P50 Pro".equals(model) || "HYT-P50".equals(model) || "P50_PRO".equals(model)) {
      callMode = "P50";
    }
    if ("MNC360".equals(model)) {
      callMode = "MNC360";
    }
    if ("PNC370SE".equals(model) || "PNC360S".equals(model) || "POC868".equals(model) || "RPC 360s".equals(model)
        || "RT-580".equals(model)) {
      callMode = "PNC360S";
    }
    // startsWith catches any model string that begins with PNC380.
    if (model.startsWith("PNC380") || "TR5POC".equals(model) || "POC5".equals(model) || "380".equals(model)) {
      callMode = "PNC380";
    }
    if (isNB()) {
      callMode = "NB";
    } else if (isPDC550()) {
      callMode = "PDC550";
    }
    if (TextUtils.isEmpty(callMode))
    {
      callMode = PropUtil.getDefaultCallTag();
      LogUtil.e("this device is not compatible, use default callMode");
    }
    LogUtil.d("getCallMode: callMode:" + callMode + ",mode:" + model);
    return callMode;
  }
  
  public static String getCommonManagerImplName()
  {
    return "com.dream.api.manager.common.CommonManagerImpl_" + getDeviceMode();
  }
  
  /**
   * Unlike getCallMode, there is no fallback for unknown models: the raw model becomes the suffix.
   * A model such as "HYT-P50 Pro" gives a class name that cannot load, and getObject then moves on
   * to its fallbacks.
   */
  private static String getDeviceMode()
  {
    String str = SystemProperties.get("ro.product.model", "");
    if ((Build.VERSION.SDK_INT < 28) && ("PNC550".equals(str))) {
      str = "PNC550_1";
    }
    if (str.startsWith("PNC380")) {
      str = "PNC380";
    }
    if (isNB()) {
      str = "NB";
    } else if (isPDC550()) {
      str = "PDC550";
    }
    LogUtil.d("getDeviceMode: " + str);
    return str;
  }
  
  /**
   * Returns null on non-NB devices, whatever was stored.
   */
  public static NbKeyListener getNbKeyListener()
  {
    if (!isNB()) {
      return null;
    }
    return listener;
  }
  
  @SuppressLint({"WrongConstant"})
  public static String getNbMode()
  {
    // Returns "" when the dsp_service system service is unavailable.
    DspManager dspManager = (DspManager)SDKManager.getApplicationContext().getSystemService("dsp_service");
    String mode = "";
    if (dspManager == null) {
      return "";
    }
    // DSP type 0 maps ENS modes 0, 1 and 2 to suffixes, and DSP type 1 maps TFTSB net modes 0 to
    // 3. Any other mode or DSP type yields "".
    if (dspManager.getDspType() == 0)
    {
      int ensMode = dspManager.getEnsManager().getCurrentMode();
      LogUtil.d("getNbMode ensMode: " + ensMode);
      if (ensMode == 0) {
        mode = "NB_Ens_C";
      } else if (ensMode == 1) {
        mode = "NB_Ens_T";
      } else if (ensMode == 2) {
        mode = "NB_Ens_MPT";
      }
      return mode;
    }
    if (1 == dspManager.getDspType())
    {
      int tftsbMode = dspManager.getTftsbManager().getTftsbConfigurationManager().getTftsbNetMode();
      LogUtil.d("getNbMode tftsbMode: " + tftsbMode);
      if (tftsbMode == 0) {
        mode = "NB_Tftsb_TMO";
      } else if (tftsbMode == 1) {
        mode = "NB_Tftsb_DMO";
      } else if (tftsbMode == 2) {
        mode = "NB_Tftsb_Repeater";
      } else if (tftsbMode == 3) {
        mode = "NB_Tftsb_Gateway";
      }
      return mode;
    }
    LogUtil.d("getNbMode: ");
    return "";
  }
  
  /**
   * For example, if "...call.CallManagerImpl_PNC560" fails to load, the prefix
   * "...call.CallManagerImpl_" is tried with "NB" or "Business", then with "Default". If all fail,
   * SDKException is thrown.
   */
  public static Object getObject(String className)
  {
    Object object = getReflectObject(className);
    if (object == null)
    {
      // fall back to the NB/Business variant, then to the Default variant of the same manager
      String str = className.split("_")[0];
      StringBuilder builder = new StringBuilder();
      builder.append(str);
      str = "_";
      builder.append(str);
      String prefix = builder.toString();
      if (isNB()) {
        str = "NB";
      } else {
        str = "Business";
      }
      object = getReflectObject(prefix + str);
      if (object == null)
      {
        object = getReflectObject(prefix + "Default");
        if (object != null)
        {
          LogUtil.d("getObject defaultObject:" + object);
          return object;
        }
        throw new SDKException("Not support this Manager !");
      }
      LogUtil.d("getObject secondObject:" + object);
      return object;
    }
    LogUtil.d("getObject subObject:" + object);
    return object;
  }
  
  /**
   * Returns null on any reflective failure, which lets getObject try its fallbacks. A missing
   * class is silent, and other failures are logged through LogUtil.printException. setAccessible
   * lets private no-argument constructors be used.
   */
  private static Object getReflectObject(String className)
  {
    try
    {
      Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(new Class[0]);
      constructor.setAccessible(true);
      return constructor.newInstance(new Object[0]);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
    catch (IllegalAccessException e)
    {
      LogUtil.printException(e);
    }
    catch (InstantiationException e)
    {
      LogUtil.printException(e);
    }
    catch (NoSuchMethodException e)
    {
      LogUtil.printException(e);
    }
    catch (InvocationTargetException e)
    {
      LogUtil.printException(e);
    }
    return null;
  }
  
  public static String getShortDataManagerImplName()
  {
    return "com.dream.api.manager.data.ShortDataManagerImpl_" + getNbMode();
  }
  
  public static String getSmsManagerImplName()
  {
    return "com.dream.api.manager.data.SmsManagerImpl_" + getNbMode();
  }
  
  /**
   * Class.forName also initializes the class when it is found.
   */
  public static boolean hasReflectClass(String className)
  {
    try
    {
      Class.forName(className);
      return true;
    }
    catch (ClassNotFoundException e) {}
    return false;
  }
  
  /**
   * getDeclaredMethod finds only methods declared on the runtime class itself, not inherited ones.
   */
  public static boolean hasReflectMethod(Object object, String methodName, Class[] parameterTypes)
  {
    try
    {
      object.getClass().getDeclaredMethod(methodName, parameterTypes);
      return true;
    }
    catch (NoSuchMethodException e) {}
    return false;
  }
  
  /**
   * Both proxy-package classes must load. isPDC550 checks the non-proxy android.dsp package
   * instead, and callers test isNB first.
   */
  public static boolean isNB()
  {
    return (hasReflectClass("android.dsp.proxy.DspManager")) && (hasReflectClass("android.dsp.proxy.CommonManager"));
  }
  
  public static boolean isPDC550()
  {
    return (hasReflectClass("android.dsp.DspManager")) && (hasReflectClass("android.dsp.common.CommonManager"));
  }
  
  /**
   * NoSuchMethodException reaches the caller. Access or invocation failures are logged and return
   * null, the same value a void method returns.
   */
  public static Object reflectMethod(Object object, String methodName, Class[] parameterTypes, Object[] args)
    throws NoSuchMethodException
  {
    try
    {
      return object.getClass().getDeclaredMethod(methodName, parameterTypes).invoke(object, args);
    }
    catch (IllegalAccessException e)
    {
      LogUtil.printException(e);
      return null;
    }
    catch (InvocationTargetException e)
    {
      LogUtil.printException(e);
    }
    return null;
  }
  
  /**
   * Ignored on non-NB devices, so getNbKeyListener stays null there.
   */
  public static void setNbKeyListener(NbKeyListener listener)
  {
    if (!isNB()) {
      return;
    }
    ClassUtil.listener = listener;
  }
  
  public static abstract interface NbKeyListener
  {
    public abstract void onNbKeyEvent(int keyCode, int action);
  }
}

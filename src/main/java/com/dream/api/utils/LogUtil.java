/*
 * Gates SDK logging on one SDKLogConfig stored at index 0 of a list. save replaces it, and the
 * first read before any save installs a default with every flag enabled.
 */
package com.dream.api.utils;

import android.util.Log;

import com.dream.api.bean.SDKLogConfig;

import java.util.ArrayList;
import java.util.List;

public class LogUtil
{
  private static final String DEBUG_TAG = "DreamSDK_Debug";
  private static final String ERROR_TAG = "DreamSDK_Error";
  private static List mSDKLogConfigs = new ArrayList();
  
  public static void d(String msg)
  {
    if (!getConfig().isPrintAllLog) {
      return;
    }
    Log.d("DreamSDK_Debug", msg);
  }
  
  public static void e(String msg)
  {
    if (!getConfig().isPrintAllLog) {
      return;
    }
    Log.e("DreamSDK_Error", msg);
  }
  
  /**
   * Lazily adds the all-enabled default when no config has been saved, so the result always comes
   * from index 0.
   */
  private static SDKLogConfig getConfig()
  {
    if (mSDKLogConfigs.size() == 0)
    {
      mSDKLogConfigs.clear();
      mSDKLogConfigs.add(new SDKLogConfig.Builder().setPrintAllLog(true).setPrintTryCatchExceptionLog(true).setPrintSupportLog(true).setPrintNoSupportLog(true).build());
    }
    return (SDKLogConfig)mSDKLogConfigs.get(0);
  }
  
  /**
   * Goes through e, so output needs both isPrintNoSupportLog and isPrintAllLog to be set.
   */
  public static void noSupportLog(String msg)
  {
    if (!getConfig().isPrintNoSupportLog) {
      return;
    }
    e(msg);
  }
  
  /**
   * Prints only when both isPrintAllLog and isPrintTryCatchExceptionLog are set.
   */
  public static void printException(Throwable throwable)
  {
    if (!getConfig().isPrintAllLog) {
      return;
    }
    if (!getConfig().isPrintTryCatchExceptionLog) {
      return;
    }
    throwable.printStackTrace();
  }
  
  public static void save(SDKLogConfig config)
  {
    mSDKLogConfigs.clear();
    mSDKLogConfigs.add(config);
  }
  
  /**
   * Goes through d, so isPrintAllLog must also be set.
   */
  public static void supportLog(String msg)
  {
    if (!getConfig().isPrintSupportLog) {
      return;
    }
    d(msg);
  }
}

/*
 * Facade over com.dream.autosdk.UserSettingManager that calls its device-info and LED methods by
 * reflection. When that class or method is absent, each call yields a fallback instead of failing.
 * localInstance is never assigned, so getLocalInstance resolves the underlying singleton anew on
 * each call, up to three times per public method. The fallbacks differ: code, name and IMEI return
 * "", ID and serial return null, and the LED setter returns false.
 */
package com.dream.autosdkpoc;

import java.lang.reflect.Method;

public class UserSettingManager {

	private static final String TAG = "AutoSdk-UserSettingManager";
	private static UserSettingManager instance = null;
	private static Object localInstance = null;
	/**
	 * Ids 18 through 21 form the only range setLedFlashingMode forwards.
	 */
	public  final static int LED_ID_POC_CALL_HOLD = 18;				//通话挂起
	public  final static int LED_ID_POC_SEND = 19;						//对讲发送
	public  final static int LED_ID_POC_RECEIVE = 20;					//对讲接收
	public  final static int LED_ID_POC_SEND_RECEIVE = 21;				//对讲发送接收


	public static UserSettingManager getInstance() {
		if (instance == null) {
			instance = new UserSettingManager();
		}
		return instance;
	}
	private UserSettingManager() {

		// Calling print forces VersionInfo's static initializer, so the SDK version is logged when
		// the singleton is first built.
		VersionInfo.print();
	}

	private Object getLocalInstance() {
		if (null == localInstance) {
			try {
				// fails if the underlying SDK class is not available
				Class.forName("com.dream.autosdk.UserSettingManager").getDeclaredMethod("getInstance");
				return com.dream.autosdk.UserSettingManager.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localInstance;
	}
	public String GetDevCode(){
		try {
			if (null != getLocalInstance()) {
				// getDeclaredMethod finds only methods declared on the runtime class itself, not
				// inherited ones.
				Method method = getLocalInstance().getClass().getDeclaredMethod("GetDevCode");
				method.setAccessible(true);
				return (String) method.invoke(getLocalInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	};
	public String GetDevID(){
		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("GetDevID");
				method.setAccessible(true);
				return (String) method.invoke(getLocalInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	};
	public String GetDevName(){
		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("GetDevName");
				method.setAccessible(true);
				return (String) method.invoke(getLocalInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	};

	public String GetIMEI(){
		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("GetIMEI");
				method.setAccessible(true);
				return (String) method.invoke(getLocalInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	};

	public String GetSerialNo(){
		try {
			if (null != getLocalInstance()) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("GetSerialNo");
				method.setAccessible(true);
				return (String) method.invoke(getLocalInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	};

	//led闪烁
	public boolean setLedFlashingMode(int id,boolean ledOn){
		try {
			// Example: id 17 or 22 fails the range check and returns false without touching the
			// SDK.
			if ((id >= LED_ID_POC_CALL_HOLD) && (id <= LED_ID_POC_SEND_RECEIVE)) {
				if (null != getLocalInstance()) {
					Method method = getLocalInstance().getClass().getDeclaredMethod("setLedFlashingMode",new Class[]{int.class,boolean.class});
					method.setAccessible(true);
					return (boolean) method.invoke(getLocalInstance(),new Object[]{id,ledOn});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

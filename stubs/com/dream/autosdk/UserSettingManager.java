// Stand-in for the device's com.dream.autosdk library (not available off-device): only the members that
// com.dream.autosdkpoc.UserSettingManager calls (getInstance, and the methods it reaches by reflection).
package com.dream.autosdk;

public class UserSettingManager {

	private static UserSettingManager instance;

	public static synchronized UserSettingManager getInstance() {
		if (instance == null) {
			instance = new UserSettingManager();
		}
		return instance;
	}

	// No device here: no code, id, name, IMEI or serial number.
	public String GetDevCode() {
		return null;
	}

	public String GetDevID() {
		return null;
	}

	public String GetDevName() {
		return null;
	}

	public String GetIMEI() {
		return null;
	}

	public String GetSerialNo() {
		return null;
	}

	// No LED here.
	public boolean setLedFlashingMode(int id, boolean ledOn) {
		return false;
	}
}

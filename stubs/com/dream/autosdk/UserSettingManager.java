// Stand-in for the device's com.dream.autosdk library (not available off-device): only the members that
// com.dream.autosdkpoc.UserSettingManager calls (getInstance, and the methods it reaches by reflection). It keeps the
// state of each LED it is set.
package com.dream.autosdk;

import java.util.HashMap;
import java.util.Map;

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

	/** The state of each of the device's PoC LEDs (18 call hold, 19 send, 20 receive, 21 send and receive). */
	public final Map<Integer, Boolean> leds = new HashMap<>();

	public boolean setLedFlashingMode(int id, boolean ledOn) {
		if (id < 18 || id > 21) {
			return false;
		}
		leds.put(id, ledOn);
		return true;
	}
}

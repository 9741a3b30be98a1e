/*
 * A single shared instance whose methods check incoming JSON fields, with drawMsgText also logging
 * the whole object.
 */
package com.syronia.pttExtensions;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LedDisplay {
	private static String TAG = "com.syronia.pttExtensions.LedDisplay";

	private static LedDisplay sSoleInstance;

	private LedDisplay() {
	}

	/**
	 * The first call creates the instance and later calls return that same one.
	 */
	public static LedDisplay getInstance(Context context) {
		if (sSoleInstance == null) {
			sSoleInstance = new LedDisplay();
		}

		return sSoleInstance;
	}

	// Only checks that the expected fields are present; throws JSONException otherwise.
	public void displayInput(JSONObject jObj) throws JSONException {
		jObj.getString("id");
		jObj.getInt("keyboardType");
	}

	/**
	 * A missing id, line1 or line2 throws before the log line runs.
	 */
	public void drawMsgText(JSONObject jObj) throws JSONException {
		jObj.getString("id");
		jObj.getString("line1");
		jObj.getString("line2");

		Log.d(TAG, "drawMsgText : msg" + jObj.toString());
	}

	public void exit(int exitCode) {
	}

	public void setDeviceOptions(JSONObject jObj) {
	}
}

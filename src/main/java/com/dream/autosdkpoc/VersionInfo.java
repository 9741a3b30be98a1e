package com.dream.autosdkpoc;

import android.util.Log;

public class VersionInfo {

	private static final String TAG = "AutoSdk-VersionInfo";

	/**
	 * This is logged once, at class initialization. Later changes to it are not logged.
	 */
	public static String mSdkVersion = "1.0.002";

	// Calling this forces class initialization, which logs the version
	public static void print() {
	}

	static {
		Log.d(TAG, "mSdkVersion: " + mSdkVersion);
	}
}

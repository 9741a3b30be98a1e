/*
 * Device-specific call manager that publishes call state to other apps as broadcasts and reads
 * call type and priority from the system. Each notify or set override calls a private sender. The
 * sender builds one explicit intent per target package and sends it through the inherited
 * mContext. Active call type and priority calls are passed straight to the DreamInterfaceManager
 * singleton. For incoming broadcasts, it also registers the "com.media.release" action and passes
 * it to every entry in the inherited listenerList, after the base class has parsed the intent.
 */
package com.dream.api.manager.call;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dream.DreamInterfaceManager;
import android.provider.Settings;
import android.util.Log;

import com.dream.api.infc.CallManagerListener;
import com.dream.api.manager.SDKManager;
import com.dream.api.utils.PropUtil;

import java.util.List;

class CallManagerImpl_PNC560 extends CallManagerImpl_PNC {

	/**
	 * Log tag taken from the simple class name, so it tracks the class if renamed.
	 */
	private static final String TAG =  CallManagerImpl_PNC560.class.getSimpleName();

	public static final String POC_CONNECTED_BROADCAST = "com.dream.poc.connected";

	public static final String POC_DISCONNECTED_BROADCAST = "com.dream.poc.disconneted";

	public static final String POC_DEFAULT_CONTACT_NAME_BROADCAST = "com.dream.poc.default_contact_name";

	public static final String POC_NOTIFY_POC_ID = "com.dream.poc.notify_poc_id";

	public static final String POC_NOTIFY_DETAIL_CALL_STATUS = "com.dream.poc_notify_detail_call_status";

	public static final String POC_SET_CALL_TYEPE_STATUS = "com.dream.set_call_type_status";

	public static final String POC_CALLING_CONTACT_NAME = "com.dream.poc_calling_contact_name";

	/** poc_call_status reported on PNC560 while a call is in progress */
	private static final int POC_CALL_STATUS_SPECIAL = 7;


	public static final String POC_SHORTCUT = "com.dream.notify_poc_shortcut";

	public static final String POC_VALID_DATE = "com.dream.notify_poc_valid_date";

	/**
	 * Singleton fetched when the instance is created; every active-call-type getter and setter
	 * below goes through it and returns its result unchanged.
	 */
	private DreamInterfaceManager mDreamManager = DreamInterfaceManager.getInstance();

	@Override
	public void onAnalysisBroadcast(Context context, Intent intent) {
		// The base parser runs first so the actions it registers are still handled; only then is
		// the extra release action checked.
		super.onAnalysisBroadcast(context, intent);
		if ("com.media.release".equals(intent.getAction())) {
			// Each registered listener receives recordOrVideoRelease once per release broadcast;
			// an empty listener list makes this a no-op.
			for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
				listener.recordOrVideoRelease();
			}
		}
	}

	@Override
	public void addBroadcastActions(IntentFilter intentFilter) {
		super.addBroadcastActions(intentFilter);
		// Without this action in the filter, onAnalysisBroadcast would never receive the release
		// broadcast it checks for.
		intentFilter.addAction("com.media.release");
	}

	@Override
	public String getActiveCallTypeChangedBroadcastAction() {
		return "com.dream.action.ACTIVE_CALL_TYPE_CHANGED";
	}

	@Override
	public void notifyPocConnected() {
		sendPocConnectedBroadcast();
	}

	@Override
	public void notifyPocDisconnected() {
		sendPocDisConnectedBroadcast();
	}

	@Override
	public void setDefaultContactName(String contactName) {
		sendDefaultContactNameBroadcast(contactName);
	}

	@Override
	public void notifyPocId(String pocId, String pocName) {
		sendNotifyPocId(pocId, pocName);
	}

	@Override
	public void notifyPocShortcut(String shortcut) {
		sendNotifyPocShortcut(shortcut);
	}

	@Override
	public void notifyPocValidDate(String validDate) {
		sendNotifyPocValidDate(validDate);
	}

	@Override
	public void notifyPocDetailCallStatus(int statusCode, int inCall) {
		sendNotifyDetailCallStatus(statusCode, inCall);
	}

	@Override
	public void setCallTypeStatus(int callType, int status) {
		sendSetCallTypeStatus(callType, status);
	}

	@Override
	public void setCallingContactName(String talkingName, String callContactName, int callType) {
		sendSetCallingContactName(talkingName, callContactName, callType);
	}

	@Override
	public int getActiveCallType() {
		return mDreamManager.handup_getActiveCallType();
	}

	@Override
	public int setActiveCallType(int callType) {
		return mDreamManager.handup_setActiveCallType(callType);
	}

	@Override
	public int setActiveCallTypePriority(int callType, int priority) {
		return mDreamManager.handup_setActiveCallTypePriority(callType, priority);
	}

	@Override
	public int getActiveCallPriority() {
		return mDreamManager.handup_getActiveCallPriority();
	}

	@Override
	public void clearActiveCallType(int activeCallType) {
		mDreamManager.handup_clearActiveCallType(activeCallType);
	}


	@Override
	public int getPreferredCallPriority() {
		// Reads the secure setting by key through the shared context's resolver; when the key has
		// never been written, the default 2 is returned.
		return Settings.Secure.getInt(mContext.getContentResolver(), "preferred_voice_call_and_poc_priority_mode",
				2);
	}

	private CallManagerImpl_PNC560() {
	}

	private void sendSetCallingContactName(String talkingName, String callContactName, int callType) {
		Log.d(TAG, "sendSetCallingContactName: ");
		Intent intent = new Intent(POC_CALLING_CONTACT_NAME);
		// Combined with setPackage, the flag lets the receiver in the named package get the
		// broadcast even while that app is in the background.
		intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
		intent.setPackage("com.dream.pocwidget");
		intent.putExtra("talking_name", talkingName);
		intent.putExtra("call_contact_name", callContactName);
		intent.putExtra("call_type", callType);
		mContext.sendBroadcast(intent);
	}

	private void sendSetCallTypeStatus(int callType, int status) {
		Log.d(TAG, "sendSetCallTypeStatus: ");
		Intent intent = new Intent(POC_SET_CALL_TYEPE_STATUS);
		intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
		intent.setPackage("com.dream.pocwidget");
		intent.putExtra("poc_call_type", callType);
		mContext.sendBroadcast(intent);
	}

	private void sendDefaultContactNameBroadcast(String contactName) {
		// An intent can be restricted to one package only, so a separate intent is built and sent
		// for each entry, in array order.
		String[] mAckPackage = { "com.dream.pocwidget", "com.android.systemui" };
		for (int i = 0; i < mAckPackage.length; i++) {
			String PackageName = mAckPackage[i];
			Log.d(TAG, "sendDefaultContactNameBroadcast: ");
			Intent intent = new Intent(POC_DEFAULT_CONTACT_NAME_BROADCAST);
			intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.setPackage(PackageName);
			intent.putExtra("default_contact_name", contactName);
			mContext.sendBroadcast(intent);
		}
	}

	private void sendPocDisConnectedBroadcast() {
		Log.d(TAG, "sendPocDisConnectedBroadcast: ");
		// Disconnect goes to three packages, one more than the contact-name and POC-id broadcasts
		// reach.
		String[] mAckPackage = { "com.dream.pocwidget", "com.android.systemui","com.dream.dreamwidget" };
		for (int i = 0; i < mAckPackage.length; i++) {
			String PackageName = mAckPackage[i];
			Intent intent = new Intent(POC_DISCONNECTED_BROADCAST);
			intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.setPackage(PackageName);
			// The connection flag is sent as the String "0" here and "1" in the connected
			// broadcast, so receivers must read it as a String extra.
			intent.putExtra("isConneted", "0");
			mContext.sendBroadcast(intent);
		}
	}

	private void sendPocConnectedBroadcast() {
		Log.d(TAG, "sendPocConnectedBroadcast: ");

		String[] mAckPackage = { "com.dream.pocwidget", "com.android.systemui","com.dream.dreamwidget" };
		for (int i = 0; i < mAckPackage.length; i++) {
			String PackageName = mAckPackage[i];
			Intent intent = new Intent(POC_CONNECTED_BROADCAST);
			intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.setPackage(PackageName);
			intent.putExtra("isConneted", "1");
			mContext.sendBroadcast(intent);
		}

	}

	private void sendNotifyPocId(String pocId, String pocName) {
		Log.d(TAG, "sendNotifyPocId: ");

		String[] mAckPackage = { "com.dream.pocwidget", "com.android.systemui" };
		for (int i = 0; i < mAckPackage.length; i++) {
			String PackageName = mAckPackage[i];
			Intent intent = new Intent(POC_NOTIFY_POC_ID);
			intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.setPackage(PackageName);
			intent.putExtra("poc_notify_id", pocId);
			intent.putExtra("poc_notify_name", pocName);
			mContext.sendBroadcast(intent);
		}
	}

	private void sendNotifyPocShortcut(String shortcut) {
		Log.d(TAG, "sendNotifyPocShortcut: ");
		Intent intent = new Intent(POC_SHORTCUT);
		intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
		intent.setPackage("com.dream.pocquickactionswidget");
		intent.putExtra("poc_shortcut", shortcut);
		// On the two listed device modes, the shortcut is also persisted as a system property
		// before the broadcast is sent, so the stored value is in place by the time receivers
		// react.
		if (PropUtil.getDeviceMode().equals("PNC660") || PropUtil.getDeviceMode().equals("HYT-P60")) {
			SDKManager.getConfigManager().setSystemProp("persist.sys.poc.short.cut", shortcut);
		}
		mContext.sendBroadcast(intent);
	}

	private void sendNotifyPocValidDate(String validDate) {
		Log.d(TAG, "sendNotifyPocValidDate: 111");
		Intent intent = new Intent(POC_VALID_DATE);
		intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
		intent.setPackage("com.dream.pocwidget");
		intent.putExtra("poc_valid_date", validDate);
		mContext.sendBroadcast(intent);
	}

	private void sendNotifyDetailCallStatus(int callStatus, int callingStatus) {
		Log.d(TAG, "sendNotifyDetailCallStatus: ");
		Intent intent = new Intent(POC_NOTIFY_DETAIL_CALL_STATUS);
		intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
		intent.setPackage("com.dream.pocwidget");
		// Worked case: on a PNC560 with callingStatus 1, a callStatus of 3 is replaced by
		// POC_CALL_STATUS_SPECIAL. With callingStatus 0, or on any other mode, 3 is sent
		// unchanged.
		if (PropUtil.getDeviceMode().equals("PNC560") && (callingStatus == 1)) {
			callStatus = POC_CALL_STATUS_SPECIAL;
		}
		intent.putExtra("poc_call_status", callStatus);
		intent.putExtra("poc_calling_status", callingStatus);
		mContext.sendBroadcast(intent);
	}
}

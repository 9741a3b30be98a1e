/*
 * Call manager that passes the SDK call API to a system service obtained by name. Queries and
 * notifications go straight to that service. Events go through one bridge listener: it is
 * registered with the service when the first SDK listener is added and removed when the list
 * becomes empty. The bridge copies each service callback to every SDK listener in listenerList.
 */
package com.dream.api.manager.call;

import android.content.Context;
import android.content.Intent;
import android.dream.ICallManagerListener;
import android.dream.ThirdInterfaceManager;

import com.dream.api.infc.CallManagerListener;
import com.dream.api.utils.LogUtil;

import java.util.List;

public class CallManagerImpl_THIRD extends CallManagerImpl {

	private ThirdInterfaceManager manager;

	public CallManagerImpl_THIRD() {
		// Needs the inherited mContext to be set before this constructor body runs; the service is
		// cast from a lookup by name.
		manager = (ThirdInterfaceManager) mContext.getSystemService("third_interface_service");
	}

	@Override
	public int getPocCallStatus() {
		return manager.getPocCallStatus();
	}

	@Override
	public void addCallManagerListener(CallManagerListener listener) {
		LogUtil.d("impl_third addCallManagerListener listener=" + listener);
		if (listener != null) {
			listenerList.add(listener);
			// The listener is told the API is connected right away, since the service handle was
			// already obtained in the constructor.
			listener.onApiConnected(true);
			// A size of 1 means this is the first listener, so the shared bridge is registered
			// with the service exactly once.
			if (listenerList.size() == 1) {
				manager.addCallManagerListener(callManagerListener);
			}
		}
	}

	@Override
	public void removeCallManagerListener(CallManagerListener listener) {
		if (listener != null) {
			listenerList.remove(listener);
			// Once the last listener is gone, the bridge is unregistered so the service stops
			// calling back into this object.
			if (listenerList.size() == 0) {
				manager.removeCallManagerListener(callManagerListener);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this bridge already exists when
	 * addCallManagerListener first hands it to the service.
	 */
	private ICallManagerListener callManagerListener = new ICallManagerListener() {

		@Override
		public void unsolPocCallStatus(int status) {
			for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
				listener.unsolPocCallStatus(status);
			}
		}

		@Override
		public void onPhoneCallEnter() {
			for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
				listener.onPhoneCallEnter();
			}
		}

		@Override
		public void onPhoneCallEnd() {
			for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
				listener.onPhoneCallEnd();
			}
		}

		@Override
		public void endAllPocCall() {
			for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
				listener.endAllPocCall();
			}
		}
	};

	@Override
	public void notifyPocCallStatus(String uid, int statusCodeReason, boolean inCalling) {
		manager.notifyPocCallStatus(uid, statusCodeReason, inCalling);
	}

	@Override
	public void onAnalysisBroadcast(Context context, Intent intent) {
	}

	@Override
	public void notifyPocCallStatus(String uid, int statusCodeReason, boolean inCalling, int statusCodeReasonAdditional) {
		// Delegates to the three-argument form, so statusCodeReasonAdditional is not passed on to
		// the service.
		notifyPocCallStatus(uid, statusCodeReason, inCalling);
	}

	@Override
	public boolean isPocAllowedInitiateCall(int chnId) {
		return manager.isPocAllowedInitiateCall(chnId);
	}

	@Override
	public boolean isPocAllowedAcceptCall(int chnId) {
		return manager.isPocAllowedAcceptCall(chnId);
	}
}

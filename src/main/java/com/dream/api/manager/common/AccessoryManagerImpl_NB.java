/*
 * Accessory manager built on the inherited DSP common accessory manager. A private bridge listener
 * receives the DSP callbacks and copies each one to every registered AccessoryListener. Parcel
 * arguments are converted into SDK beans along the way. Requests whose answers arrive only through
 * those callbacks are refused while no listener is registered. initManager must run first, because
 * it sets up the DSP manager that every other method uses.
 */
package com.dream.api.manager.common;

import android.dsp.bean.CInt4Pracel;
import android.dsp.proxy.CommonAccManagerListener;
import android.os.Looper;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.bean.CInt4PracelBean;
import com.dream.api.infc.AccessoryListener;
import com.dream.api.infc.AccessoryManager;
import com.dream.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class AccessoryManagerImpl_NB extends BaseManagerImpl implements AccessoryManager {
	/**
	 * Raw list of AccessoryListener entries; the adders reject null, and the dispatch loops still
	 * skip null entries.
	 */
	List mListeners = new ArrayList();

	private CommonAccManagerListener mCommonAccManagerListener = new CommonAccManagerListener() {
		@Override
		public void HRCPP_NB_ACC_TransparentDataWithAP(int data_type, int data_len, byte[] data) {
			// Each callback calls the DSP base handler first, then fans the data out in list
			// order.
			super.HRCPP_NB_ACC_TransparentDataWithAP(data_type, data_len, data);
			for (AccessoryListener mListener : (List<AccessoryListener>) mListeners) {
				if (mListener != null) {
					mListener.HRCPP_NB_ACC_TransparentDataWithAP(data_type, data_len, data);
				}
			}
		}

		@Override
		public void getCurrentAccTypeAck(int result, CInt4Pracel pracel) {
			super.getCurrentAccTypeAck(result, pracel);
			for (AccessoryListener mListener : (List<AccessoryListener>) mListeners) {
				if (mListener != null) {
					// The four ints are copied into an SDK bean, so listeners never receive the
					// DSP parcel type itself.
					mListener.getCurrentAccTypeAck(result, new CInt4PracelBean(pracel.mInt1, pracel.mInt2, pracel.mInt3, pracel.mInt4));
				}
			}
		}

		@Override
		public void unsolAccState(CInt4Pracel pracel) {
			super.unsolAccState(pracel);
			for (AccessoryListener mListener : (List<AccessoryListener>) mListeners) {
				if (mListener != null) {
					mListener.unsolAccState(new CInt4PracelBean(pracel.mInt1, pracel.mInt2, pracel.mInt3, pracel.mInt4));
				}
			}
		}
	};

	public AccessoryManagerImpl_NB() {
	}

	@Override
	public void accTransparentDataWithAP(int data_type, int data_len, byte[] data) {
		// check() returns true when there is no listener; the request is then dropped after
		// logging, since no one could receive its answer.
		if (check()) {
			return;
		}
		mDspCommonAccManager.HRCPP_ACC_TransparentDataWithAP(data_type, data_len, data);
	}

	@Override
	public void addAccessoryListener(AccessoryListener mListener) {
		if (mListener != null) {
			mListeners.add(mListener);
			// The bridge is registered on the application's main looper, so the forwarded
			// callbacks run on the main thread.
			mDspCommonAccManager.registerListener(mCommonAccManagerListener, mContext.getMainLooper());
		}
	}

	@Override
	public void addAccessoryListener(AccessoryListener mListener, Looper looper) {
		if (mListener != null) {
			mListeners.add(mListener);
			mDspCommonAccManager.registerListener(mCommonAccManagerListener, mContext.getMainLooper());
		}
	}

	@Override
	public void getCurrentAccType() {
		if (check()) {
			return;
		}
		mDspCommonAccManager.getCurrentAccType();
	}

	@Override
	public void initManager() {
		initCommonAccManager();
	}

	@Override
	public void removeAccessoryListener(AccessoryListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
			// The bridge is unregistered only when the list becomes empty, so listeners that
			// remain keep receiving callbacks.
			if (mListeners.size() == 0 && mCommonAccManagerListener != null) {
				mDspCommonAccManager.unregisterListener(mCommonAccManagerListener);
			}
		}
	}

	/**
	 * Returns true to mean "refuse": an empty listener list logs an error and blocks the request.
	 */
	private boolean check() {
		if (mListeners.size() == 0) {
			LogUtil.e("AccessoryListener is null ,must addAccessoryListener first");
			return true;
		}
		return false;
	}

}

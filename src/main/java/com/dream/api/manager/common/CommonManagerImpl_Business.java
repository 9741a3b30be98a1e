/*
 * Business variant of the default common manager that returns Business implementations of four
 * sub-managers. Each getter creates its manager lazily, at most once per field, using
 * double-checked locking. The new implementation is wrapped in a proxy from ProxyFactory and cast
 * to the interface. The fields are inherited from the default class, so a value stored here is
 * what later calls return.
 */
package com.dream.api.manager.common;

import com.dream.api.infc.LoneWorkerManager;
import com.dream.api.infc.MandownManager;
import com.dream.api.infc.MdmManger;
import com.dream.api.infc.RadioManager;
import com.dream.api.infc.SideKeyManager;
import com.dream.api.utils.ProxyFactory;

class CommonManagerImpl_Business extends CommonManagerImpl_Default {

	public CommonManagerImpl_Business() {
	}

	@Override
	public MandownManager getMandownManager() {
		// The outer null check skips locking once the manager exists; the inner check stops two
		// threads that both passed the first check from each creating one.
		if (mandownManager == null) {
			synchronized (MandownManager.class) {
				if (mandownManager == null) {
					// Callers get the proxy typed as the interface, not the implementation object
					// itself.
					mandownManager = (MandownManager) ProxyFactory.newInstance().getProxyManager(new MandownManagerImpl_Business(),
							MandownManager.class);
				}
			}
		}
		return mandownManager;
	}

	@Override
	public MdmManger getMdmManger() {
		if (mMdmManger == null) {
			synchronized (RadioManager.class) {
				if (mMdmManger == null) {
					mMdmManger = (MdmManger) ProxyFactory.newInstance().getProxyManager(new MdmMangerImpl_Business(), MdmManger.class);
				}
			}
		}
		return mMdmManger;
	}

	@Override
	public LoneWorkerManager getLoneWorkerManager() {
		if (mLoneWorkerManager == null) {
			synchronized (LoneWorkerManager.class) {
				if (mLoneWorkerManager == null) {
					mLoneWorkerManager = (LoneWorkerManager) ProxyFactory.newInstance().getProxyManager(new LoneWorkerManagerImpl_Business(),
							LoneWorkerManager.class);
				}
			}
		}
		return mLoneWorkerManager;
	}
	
	@Override
	public SideKeyManager getSideKeyManager() {
		// Same lazy creation pattern; once set, the field is returned as is, with no further
		// locking.
		if (mSideKeyManager ==null) {
			synchronized (SideKeyManager.class) {
				if (mSideKeyManager == null) {
					mSideKeyManager = (SideKeyManager) ProxyFactory.newInstance().getProxyManager(new SideKeyManagerImpl_Business(),
							SideKeyManager.class);
				}
			}
		}
		return mSideKeyManager;
	}

}

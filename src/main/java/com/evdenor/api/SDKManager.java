/*
 * Lazily builds one shared instance of each of three managers and hands them out through static
 * getters that use double-checked locking, so racing first calls create a single object. Only the
 * common manager receives the Context; the other two getters ignore it and build the same
 * implementation class with different integer arguments.
 */
package com.evdenor.api;

import H0.CommonManager;
import H0.CommonManagerImpl;

import I0.DmrManager;

import P.ManagerImpl;

import android.content.Context;

public class SDKManager {

    private static CommonManager mCommonManager;

    private static DmrManager mDmrManager;
    private static J0.TetraManager mTetraManager;

    private SDKManager() {
    }

    /**
     * @return mCommonManager
     */
    public static CommonManager getCommonManager(Context context) {
        if (mCommonManager == null) {
            // The second null check inside the lock stops a thread that waited here from replacing
            // the instance another thread has just made.
            synchronized (CommonManager.class) {
                if (mCommonManager == null) {
                    // Later calls return this instance, so any Context passed after the first call
                    // is unused.
                    mCommonManager = new CommonManagerImpl(context);
                }
            }
        }
        return mCommonManager;
    }

    public static DmrManager getDmrManager(Context context) {
        if (mDmrManager == null) {
            synchronized (DmrManager.class) {
                if (mDmrManager == null) {
                    mDmrManager = new ManagerImpl(2);
                }
            }
        }
        return mDmrManager;
    }

    public static J0.TetraManager getTetraManager(Context context) {
        if (mTetraManager == null) {
            synchronized (J0.TetraManager.class) {
                if (mTetraManager == null) {
                    mTetraManager = new ManagerImpl(3);
                }
            }
        }
        return mTetraManager;
    }
}

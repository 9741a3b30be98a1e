package com.dream.api.manager.common;

import android.content.Context;

import com.dream.api.infc.MdmManger;
import com.dream.api.manager.SDKManager;

/**
 * Fallback MDM manager: no MDM PoC configuration is held, so reads give "" and writes are refused.
 */
public class MdmMangerImpl_Default implements MdmManger {

    protected Context mContext;

    public MdmMangerImpl_Default() {
        mContext = SDKManager.getApplicationContext();
    }

    @Override
    public String getPocConfigInfo() {
        return "";
    }

    @Override
    public boolean setPocConfigInfo(String configInfo) {
        return false;
    }
}

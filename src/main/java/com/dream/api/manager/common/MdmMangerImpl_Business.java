/*
 * Reads and writes the POC configuration string held by DreamInterfaceManager, fetched either as
 * the "dream_interface_service" system service or through getInstance. The getter chooses between
 * the two by Android API level, and the setter by device model string. The getter returns an empty
 * string when the API level is not handled, the manager or the stored value is null, or the value
 * does not parse as a JSON object.
 */
package com.dream.api.manager.common;

import android.annotation.SuppressLint;
import android.dream.DreamInterfaceManager;
import android.os.Build;
import android.util.Log;

import com.dream.api.utils.PropUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MdmMangerImpl_Business extends MdmMangerImpl_Default {
    private static final String TAG = "MdmMangerImpl_Business";
    @SuppressLint("WrongConstant")
    public MdmMangerImpl_Business() {
        super();
    }
    @Override
    public String getPocConfigInfo() {
        DreamInterfaceManager manager;
        // API levels 24 and 25 use the system service and 31 and above use the singleton; any
        // other level, such as 28, logs and returns an empty string.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            manager = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            manager = DreamInterfaceManager.getInstance();
        } else {
            Log.e(TAG, "Unsupported SDK version: " + Build.VERSION.SDK_INT);
            return "";
        }

        if (manager == null) {
            Log.e(TAG, "DreamInterfaceManager is null");
            return "";
        }
        String pocStringConfig = manager.getMdmCPSParamDecrypt();
        Log.d(TAG, "getPocConfigInfo: " + (pocStringConfig != null));
        if (pocStringConfig == null) {
            return "";
        }

        try {
            // Parsing and then re-serialising passes through only a valid JSON object; the output
            // may differ in whitespace from the stored text.
            JSONObject json = new JSONObject(pocStringConfig);

            String result = json.toString();
            
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    @Override
    public boolean setPocConfigInfo(String configInfo) {
        DreamInterfaceManager manager;
        // Either of the two listed model strings uses the singleton; every other model uses the
        // system service.
        if (PropUtil.getDeviceMode().equals("HYT-P50 Pro") || PropUtil.getDeviceMode().equals("HYT-P50")) {
            manager = DreamInterfaceManager.getInstance();
        } else {
            manager = (DreamInterfaceManager) mContext.getSystemService("dream_interface_service");
        }

        // Returns true once the value is handed over; nothing from the manager call is checked.
        if (configInfo != null && manager != null) {
            manager.setMdmCPSParamDecrypt(configInfo);
            return true;
        }
        return false;
    }
}

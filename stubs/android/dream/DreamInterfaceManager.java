// Stand-in for the device's hidden android.dream.DreamInterfaceManager ("dream_interface_service", not available off-device): only the members this project calls.
package android.dream;

import android.os.SystemProperties;

import java.util.HashMap;
import java.util.Map;

public class DreamInterfaceManager {

    private static DreamInterfaceManager sInstance;

    private final Map<String, String> mProps = new HashMap<>();
    private int mActiveCallType;
    private int mActiveCallPriority;
    private int mColorForPoc;
    private String mMdmCPSParam;

    public static synchronized DreamInterfaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DreamInterfaceManager();
        }
        return sInstance;
    }

    public synchronized String getSystemProperties(String key) {
        String value = mProps.get(key);
        return value != null ? value : SystemProperties.get(key, "");
    }

    public String handup_getSystemProp(String key) {
        return getSystemProperties(key);
    }

    public synchronized void handup_setSystemProp(String key, String value) {
        mProps.put(key, value);
    }

    public void handup_setHomeKeyDisable(boolean disable) {
    }

    public synchronized int handup_setActiveCallType(int callType) {
        mActiveCallType = callType;
        return 0;
    }

    public synchronized void handup_clearActiveCallType(int callType) {
        if (mActiveCallType == callType) {
            mActiveCallType = 0;
            mActiveCallPriority = 0;
        }
    }

    public synchronized int handup_setActiveCallTypePriority(int callType, int priority) {
        mActiveCallType = callType;
        mActiveCallPriority = priority;
        return 0;
    }

    public synchronized int handup_getActiveCallType() {
        return mActiveCallType;
    }

    public synchronized int handup_getActiveCallPriority() {
        return mActiveCallPriority;
    }

    public String getDefaultImei() {
        return null;
    }

    public String getDefaultImsi() {
        return null;
    }

    public String getImeis(int slot) {
        return null;
    }

    public String getImsis(int slot) {
        return null;
    }

    public synchronized int setColorForPoc(int color) {
        mColorForPoc = color;
        return 0;
    }

    public synchronized String getMdmCPSParamDecrypt() {
        return mMdmCPSParam;
    }

    public synchronized void setMdmCPSParamDecrypt(String param) {
        mMdmCPSParam = param;
    }

    public void setWaterMark(int color, int waterMarkType, float scale, int textBackgroundColor, String text) {
    }

    public void setBackHomeFeature(boolean enable, String packageName, String className) {
    }
}

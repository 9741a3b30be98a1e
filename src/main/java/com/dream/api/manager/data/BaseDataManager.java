/*
 * Splits a dialled string into MCC, MNC and an 8-character destination, picks which setup hooks to
 * run for the current DSP type, checks contact strings, and works out whether DMO or TMO
 * end-to-end encryption applies. initManager runs the sub-manager setup calls for DSP type 0 (ENS)
 * or 1 (TFTSB) first, then the subclass hook initEnsImpl or initTftsbImpl. The other methods read
 * manager fields inherited from BaseManagerImpl and return plain values, so each can be called on
 * its own after initManager.
 */
package com.dream.api.manager.data;

import android.dsp.tftsb.bean.DsTftsbMNI;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

abstract class BaseDataManager extends BaseManagerImpl {

    /**
     * @param src 要处理的数据
     * @return 返回上层输入的Mcc Mnc，dest是剩下的目的号码
     */
    public Map<String, String> handleMccMnc(String src) {
        // A null src throws here. Every failure path still returns a full map: mcc and mnc "0",
        // dest "", calledIdType "1", unless a branch below has set them.
        int srcLength = src.length();
        String dest = "";
        int mcc = 0;
        int mnc = 0;
        // Stays 1 whenever a prefix may be present; it becomes 0 only when src is the bare
        // destination.
        int callIdType = 1;

        int tftsbMccLength = mTftsbManager.getTftsbMccLength();
        int tftsbMncLength = mTftsbManager.getTftsbMncLength();
        // Negative configured lengths count as invalid, and the default map is returned.
        if (tftsbMccLength < 0 || tftsbMncLength < 0) {
            LogUtil.e("cpsMccLength or cpsMncLength invalid.");
        } else if (srcLength <= (tftsbMccLength + 8 + tftsbMncLength)) {
            // 末尾8位为目的号码
            if (srcLength <= 8) {
                // Example: "12345678" (length 8) takes MCC and MNC from the current registration,
                // if there is one, and uses the whole string as dest.
                callIdType = 0;
                DsTftsbMNI tftsbMNI = mTftsbRegistrationManager.getTftsbCurrentMNI();
                if (tftsbMNI != null) {
                    mcc = tftsbMNI.MCC;
                    mnc = tftsbMNI.MNC;
                }
                dest = src;
            } else if (srcLength <= (tftsbMncLength + 8)) {
                DsTftsbMNI tftsbMNI = mTftsbRegistrationManager.getTftsbCurrentMNI();
                if (tftsbMNI != null) {
                    mcc = tftsbMNI.MCC;
                }
                // Example with MNC length 2: "0112345678" (length 10) gives MNC prefix "01", so
                // mnc is 1, and dest is the last 8 characters. A length of 9 gives a 1-digit MNC.
                // If the parse fails, mnc stays 0 but dest is still set.
                int mncIntLen = srcLength - 8;
                try {
                    mnc = Integer.parseInt(src.substring(0, mncIntLen));
                } catch (Exception e) {
                    LogUtil.e("NumberFormatException, tftsbMnc Integer exception.");
                }
                dest = src.substring(mncIntLen);
            } else {
                // Example with MCC length 3 and MNC length 2: "4600112345678" (length 13) gives
                // mccIntLen 3 and mncIntLen 5, so mcc is 460, mnc is 1 and dest is "12345678". At
                // length 11, mccIntLen is 1. If the MCC parse fails, the MNC parse is skipped and
                // mnc stays 0.
                int mccIntLen = srcLength - 8 - tftsbMncLength;
                int mncIntLen = srcLength - 8;

                try {
                    mcc = Integer.parseInt(src.substring(0, mccIntLen));
                    mnc = Integer.parseInt(src.substring(mccIntLen, mncIntLen));
                } catch (NumberFormatException e) {
                    LogUtil.e("NumberFormatException, tftsbMcc or tftsbMnc Integer exception.");
                }
                dest = src.substring(mncIntLen);
            }
        } else {
            LogUtil.e("tftsbDestLen invalid.");
        }
        // The type is stored under the key "calledIdType", so callers must read that key.
        Map<String, String> map = new HashMap<>();
        map.put("mcc", Integer.toString(mcc));
        map.put("mnc", Integer.toString(mnc));
        map.put("dest", dest);
        map.put("calledIdType", Integer.toString(callIdType));
        return map;

    }

    @Override
    public void initManager() {
        // Any DSP type other than 0 or 1 sets up nothing. The setup calls run before the hook,
        // because the hooks register listeners on the ENS and TFTSB managers.
        if (mDspManager.getDspType() == 0) {
            initEnsSMSManager();
            initEnsImpl();
        } else if (1 == mDspManager.getDspType()) {
            initTftsbSDSManager();
            initTftsbConfigurationManager();
            initCommonManager();
            initSecurityManager();
            initTftsbImpl();
        }
    }

    /**
     * 必须为数字，且长度<=24
     */

    public boolean isFormatRight(String contact) {
        // An empty string passes and a null string throws. Character.isDigit accepts any Unicode
        // digit, not only ASCII 0–9.
        if (contact.length() > 24) {
            return false;
        }
        for (int i = 0; i < contact.length(); i++) {
            if (!Character.isDigit(contact.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public abstract void initEnsImpl();

    public abstract void initTftsbImpl();

    /**
     * @return 返回 1, 表示已打开DMO E2EE流程, 0 表示未打开
     */
    public int isTftsbDmoE2ee() {
        // Returns 1 only when three things hold: the net-mode E2EE mode is 1, the SDS application
        // E2EE flag is 1, and the encrypt service is 1 or 2. Any exception, for example from a
        // null sub-manager, is logged and gives 0.
        try {

            if (mTftsbManager == null) {
                return 0;
            }

            boolean isDMOE2eeEnable;
            boolean isPidE2eeEnable;
            int netMode;


            netMode = mTftsbConfigurationManager.getTftsbNetMode();
            mTftsbConfigurationManager.Tftsb_Get_E2EEType(netMode);
            int tmoE2eeMode = mTftsbConfigurationManager.getTftsbE2EEMode(netMode);
            isDMOE2eeEnable = tmoE2eeMode == 1;
            isPidE2eeEnable = mTftsbSDSManager.getDmoSDSApplication_t().SDSApplicationE2EE == 1;
            int e2eeService = mTftsbManager.getTftsbE2EEEncryptService();
            if (e2eeService != 1 && e2eeService != 2) {
                return 0;
            }

            if (isDMOE2eeEnable && isPidE2eeEnable) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            LogUtil.e("isTftsbDmoE2ee exception: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns 1 only if all checks pass in order: TMO E2EE mode and the SDS application E2EE flag
     * are both 1, the encrypt service is 1 or 2, PABX encryption is 1 when callType is 3, and PSTN
     * encryption is 1 when callType is 4. The MDM E2EE type is then checked: type 0 needs license
     * 200, type 2 needs license 403, and type 1 passes as it is. Everything else, and any
     * exception, gives 0.
     */
    public int isTftsbTmoE2ee(int callType) {
        try {

            if (mTftsbManager == null) {
                return 0;
            }

            int e2eeType;
            int mdmE2eeType;
            boolean isTMOE2eeEnable;
            boolean isPidE2eeEnable;
            int netMode;

            netMode = mTftsbConfigurationManager.getTftsbNetMode();
            e2eeType = mTftsbManager.getTftsbE2EEType();
            mdmE2eeType = mTftsbConfigurationManager.Tftsb_Get_E2EEType(netMode);
            int isTMOE2eeEnableM = mTftsbConfigurationManager.getTftsbE2EEMode(netMode);
            isTMOE2eeEnable = isTMOE2eeEnableM == 1;

            isPidE2eeEnable = mTftsbSDSManager.tftsb_t_SDSApplication_t().SDSApplicationE2EE == 1;
            int e2eeService = mTftsbManager.getTftsbE2EEEncryptService();
            // This log line only reports state; the NB card status it reads plays no part in the
            // result.
            LogUtil.d("e2eeService:" + e2eeService + ",e2EEType: " + e2eeType + " ,e2eeTypeFromMdm: " + mdmE2eeType +
                    " ,callIdType: " + callType + " ,isTMOE2eeEnable:" + isTMOE2eeEnable +
                    " ,isPidE2eeEnable: " + isPidE2eeEnable +
                    " ,nbTFCardsStatus: " + mCommonManager.getNBEncryptCardStatus());


            if (isTMOE2eeEnable && isPidE2eeEnable) {
                if (e2eeService != 1 && e2eeService != 2) {
                    return 0;
                }

                if (callType == 3 && mTftsbManager.getTftsbConfigurationManager().TFTSB_T_Get_PABXEncryption() != 1) {
                    return 0;
                }

                if (callType == 4 && mTftsbManager.getTftsbConfigurationManager().TFTSB_T_Get_PSTNEncryption() != 1) {
                    return 0;
                }

                if (mdmE2eeType == 0 && mDspSecurityManager.getLicenseByIndex(200)) {
                    return 1;
                } else if (mdmE2eeType == 2 && mDspSecurityManager.getLicenseByIndex(403)) {
                    return 1;
                } else if (mdmE2eeType == 1) {
                    return 1;
                }
                mDspSecurityManager.isEnhancedE2eeEnable();
            }
            return 0;

        } catch (Exception e) {
            LogUtil.e("isTftsbTmoE2ee exception: " + e.getMessage());
        }
        return 0;

    }

}

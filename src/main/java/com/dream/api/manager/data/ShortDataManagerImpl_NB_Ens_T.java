/*
 * Short data for ENS T mode, limited to 1000 bytes. A send is checked first, the destination
 * number is converted to an air-interface ID, and the data goes out through sendEnsTShortData.
 * Received ENS data is turned back into a ShortData with phone-number IDs.
 */
package com.dream.api.manager.data;

import app.codec.ProtocolCodes;

import android.dsp.ens.bean.DSEnsShortData;
import android.util.DspDialRulesUtils;

import com.dream.api.bean.ShortData;

public class ShortDataManagerImpl_NB_Ens_T extends ShortDataManagerImpl {

    /**
     * 单位Byte
     */
    private static final int DATA_LENGTH_LIMIT_ENS_T = 1000;

    @Override
    public void sendShortData(ShortData shortData) {
        // checkoutData has already told listeners (reply 32768) when it fails, so this only
        // returns.
        if (!checkoutData(shortData)) {
            return;
        }
        DSEnsShortData DSEnsShortData = new DSEnsShortData();
        DSEnsShortData.CallType = shortData.callType;
        // destId is made into a string, then converted by the dial rules, with callType passed as
        // the conversion type.
        DSEnsShortData.TargetID = DspDialRulesUtils.phoneNumber2AirInterfaceID(mContext, ProtocolCodes.appendIntAndString(new StringBuilder(), shortData.destId, ""), shortData.callType);
        DSEnsShortData.DataLen = shortData.data.length;
        DSEnsShortData.ShortData = shortData.data;

        mEnsSMSManager.sendEnsTShortData(DSEnsShortData);
    }

    @Override
    public ShortData analysisReceiveData(DSEnsShortData ensShortData) {
        ShortData shortData = new ShortData();
        // The source ID is converted with type 0. Integer.parseInt throws if the converted text is
        // not a plain integer.
        int srcId = Integer.parseInt(DspDialRulesUtils.airInterfaceID2PhoneNumber(mContext, ProtocolCodes.appendIntAndString(new StringBuilder(), ensShortData.SrcID, ""), 0));

        shortData.callType = ensShortData.CallType;
        shortData.destId = ensShortData.DestID;
        // For callType 1, destId comes from GroupID converted with type 1, not from DestID.
        if (shortData.callType == 1) {
            shortData.destId = Integer.parseInt(DspDialRulesUtils.airInterfaceID2PhoneNumber(mContext, ProtocolCodes.appendIntAndString(new StringBuilder(), ensShortData.GroupID, ""), 1));
        }
        shortData.srcId = srcId;
        shortData.data = ensShortData.ShortData;
        return shortData;
    }

    @Override
    public int getLengthLimit() {
        return DATA_LENGTH_LIMIT_ENS_T;
    }

}

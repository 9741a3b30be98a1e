/*
 * Bridges the DSP-layer ENS C channel manager to the API interface: zone and channel queries go
 * through mEnsCChannelManager, and each DSP bean is copied into the matching com.dream.api.bean
 * type. Callers use 1-based zone and channel numbers; the list lookups subtract 1 before indexing,
 * while setEnsCZoneChannel passes its numbers on unchanged. Encryption and channel-parameter
 * writes go through the dsp_service system service instead. API listeners share one DSP listener,
 * which is created on registration and dropped when the last listener is removed.
 */
package com.dream.api.manager.ens;

import android.dsp.proxy.DspManager;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.bean.DSEnsCChannelInfo;
import com.dream.api.bean.DSEnsCZoneChannelInfo;
import com.dream.api.bean.DSEnsCZoneInfo;
import com.dream.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelCManagerImpl extends BaseManagerImpl implements ChannelCManager {

    /**
     * Copy-on-write, so the callback loops iterate a snapshot and a listener may register or
     * unregister during dispatch. The raw list holds EnsCChannelManagerListener objects cast at
     * dispatch. Duplicates are not checked, so a listener added twice is called twice.
     */
    List listenerList = new CopyOnWriteArrayList();

    /**
     * The single DSP-side listener; null until the first registerListener and again after the last
     * unregister.
     */
    private android.dsp.proxy.EnsCChannelManagerListener ensCChannelManagerListener;

    @Override
    public List getEnsCZoneList() {
        // The DSP zone order is kept, so position i in the result matches zone number i + 1 in
        // getEnsCZoneChannelInfo.
        List<android.dsp.ens.bean.DSEnsCZoneInfo> zoneList = mEnsCChannelManager.getEnsCZoneList();
        List<DSEnsCZoneInfo> ensCZoneList = new ArrayList<DSEnsCZoneInfo>();
        for (android.dsp.ens.bean.DSEnsCZoneInfo item : zoneList) {
            DSEnsCZoneInfo zoneInfo = new DSEnsCZoneInfo(item.zoneAlias, item.zoneId, item.ChannelSumOfZone);
            ensCZoneList.add(zoneInfo);
        }
        return ensCZoneList;
    }

    @Override
    public int getEnsCChannelNumberofZone(int ensZoneIndex) {
        // Only 1 to 64 is accepted; any other value returns -1, which differs from the 0 returned
        // for an empty zone.
        if (ensZoneIndex < 1
                || ensZoneIndex > 64) {
            LogUtil.e("Invalid parameter");
            return -1;
        }
        // The DSP list is 0-based, so zone 1 is queried as index 0; a null list counts as 0
        // channels.
        List<android.dsp.ens.bean.DSEnsCChannelInfo> res = mEnsCChannelManager.getEnsCZoneOfChannelList(ensZoneIndex - 1);
        return (res != null ? res.size() : 0);
    }

    @Override
    public DSEnsCChannelInfo getEnsCZoneChannelInfo(int ensZoneIndex, int ensChannelNum) {
        LogUtil.d("getEnsCZoneChannelInfo zoneNum:" + ensZoneIndex + ",channelNum:" + ensChannelNum);
        // Zone 0 with channel 0 is a special request for the current working channel rather than a
        // list lookup.
        if (ensZoneIndex == 0 && ensChannelNum == 0) {
            android.dsp.ens.bean.DSEnsCZoneChannelInfo res = mEnsCChannelManager.getCurrentZoneChannelInfo();
            DSEnsCChannelInfo channelInfo = new DSEnsCChannelInfo(res.channelAlias, res.channelIndex, res.channelType);
            return channelInfo;
        }
        // Any other zero or negative number, even in only one of the pair, returns null.
        if (ensZoneIndex <= 0 || ensChannelNum <= 0)
            return null;
        ensZoneIndex = ensZoneIndex - 1;
        ensChannelNum = ensChannelNum - 1;

        // 获取组
        List<android.dsp.ens.bean.DSEnsCZoneInfo> zoneList = mEnsCChannelManager.getEnsCZoneList();
        // Bounds come from the live DSP lists, not the 64/128 limits. Example: zone 3 with two
        // zones becomes index 2, which is not below 2, so null is returned.
        int zoneSize = zoneList.size();
        if (ensZoneIndex >= zoneSize) {
            LogUtil.e("zoneNum is out of boundary! zoneSize=" + zoneSize);
            return null;
        }
        // 获取指定组下的通道list
        List<android.dsp.ens.bean.DSEnsCChannelInfo> channelList = mEnsCChannelManager.getEnsCZoneOfChannelList(ensZoneIndex);
        int channelSize = channelList.size();
        if (ensChannelNum >= channelSize) {
            // Adds 1 back so the log shows the caller's zone number.
            LogUtil.e("channelNum is out of boundary! channelSize=" + channelSize + " in zone " + (ensZoneIndex
                    + 1));
            return null;
        }
        // Example: zone 2, channel 3 reads element 2 of the channel list for DSP zone index 1.
        android.dsp.ens.bean.DSEnsCChannelInfo res = channelList.get(ensChannelNum);
        DSEnsCChannelInfo channelInfo = new DSEnsCChannelInfo(res.channelAlias, res.channelIndex, res.channelType);
        return channelInfo;
    }

    @Override
    public DSEnsCZoneChannelInfo getCurrentZoneChannelInfo() {
        android.dsp.ens.bean.DSEnsCZoneChannelInfo res = mEnsCChannelManager.getCurrentZoneChannelInfo();
        DSEnsCZoneChannelInfo zoneInfo = new DSEnsCZoneChannelInfo(res.zoneNum, res.channelNum, res.channelType,
                res.channelIndex, res.zoneAlias, res.channelAlias);
        return zoneInfo;
    }

    @Override
    public void setEnsCZoneChannel(int ensZoneIndex, int ensChannelNum) {
        // Zone must be 1 to 64 and channel 1 to 128; an invalid pair is logged and the DSP call is
        // skipped.
        if (ensZoneIndex < 1
                || ensZoneIndex > 64 || ensChannelNum < 1
                || ensChannelNum > 128) {
            LogUtil.e("Invalid parameter");
            return;
        }
        // The 1-based numbers are passed as they are, without the decrement used by the lookups.
        mEnsCChannelManager.setEnsCZoneChannel(ensZoneIndex, ensChannelNum);
    }

    @Override
    public void setEnsCChannelEncryption(int EncryptionType) {
        // The DSP service is looked up on every call, and the second argument is always 0.
        DspManager dspManager = (DspManager) mContext.getSystemService("dsp_service");
        dspManager.getEnsManager().ensCSetChEncryptSwitch(EncryptionType, 0);
    }

    // 按区域和信道写入信道参数
    @Override
    public void setEnsCChannelInfo(int ensZoneNum, int ensConChNum, int[] channalInfoParameters, int cSSCodingSwitch,
            int squelchLevel, int cTCSSRxCodeType, int pRXCTCSSFrequencyGroupId, int nRXCTCSSFrequencyGroupId,
            int rxMuteSwitch, int cTCSSTxCodeType, int pTXCTCSSFrequencyGroupId, int nTXCTCSSFrequencyGroupId,
            int ymitConditions, int txTimeoutCount, int opRegistrationMode, int opPowerLevel) {
        // All arguments are forwarded unchanged, in declaration order and without range checks,
        // through the conventional-mode manager.
        DspManager dspManager = (DspManager) mContext.getSystemService("dsp_service");
        dspManager.getEnsConventionalManager().setChannelParameter(ensZoneNum, ensConChNum, channalInfoParameters,
                cSSCodingSwitch, squelchLevel, cTCSSRxCodeType, pRXCTCSSFrequencyGroupId, nRXCTCSSFrequencyGroupId,
                rxMuteSwitch, cTCSSTxCodeType, pTXCTCSSFrequencyGroupId, nTXCTCSSFrequencyGroupId, ymitConditions,
                txTimeoutCount, opRegistrationMode, opPowerLevel);
    }

    @Override
    public void initManager() {
        initEnsCChannelManager();
    }

    @Override
    public void registerListener(EnsCChannelManagerListener listener) {
        // A null listener is ignored. initListener runs on every non-null registration, so the
        // shared DSP listener is registered with the main looper again each time.
        if (listener != null) {
            initListener();
            listenerList.add(listener);
        }
    }

    @Override
    public void unregisterListener(EnsCChannelManagerListener listener) {
        if (listener != null) {
            listenerList.remove(listener);
        }
        // This check runs even for a null argument. Once no API listener remains, the DSP listener
        // is unregistered and cleared, so the next registration builds a new one.
        if (listenerList.size() == 0) {
            mEnsCChannelManager.unregisterListener(ensCChannelManagerListener);
            ensCChannelManagerListener = null;
        }
    }

    private void initListener() {
        // Created lazily once and reused while it stays non-null.
        if (ensCChannelManagerListener == null) {
            ensCChannelManagerListener = new android.dsp.proxy.EnsCChannelManagerListener() {

                @Override
                public void onUnsolCurrentZoneChannel(android.dsp.ens.bean.DSEnsCZoneChannelInfo info) {
                    super.onUnsolCurrentZoneChannel(info);
                    for (Iterator i = listenerList.iterator(); i.hasNext();) {
                        EnsCChannelManagerListener listener = (EnsCChannelManagerListener) i.next();
                        // Each listener receives its own new DSEnsCZoneChannelInfo built from the
                        // DSP bean.
                        listener.onUnsolCurrentZoneChannel(new DSEnsCZoneChannelInfo(info.zoneNum, info.channelNum,
                                info.channelType, info.channelIndex, info.zoneAlias, info.channelAlias));
                    }
                }

                @Override
                public void onsetZoneChannelAck(int result) {
                    super.onsetZoneChannelAck(result);
                    for (Iterator i = listenerList.iterator(); i.hasNext();) {
                        EnsCChannelManagerListener listener = (EnsCChannelManagerListener) i.next();
                        listener.onsetZoneChannelAck(result);
                    }
                }
            };
        }
        // Callbacks are delivered on the main looper, so listeners run on the main thread.
        mEnsCChannelManager.registerListener(ensCChannelManagerListener, mContext.getMainLooper());
    }
}

package com.dream.api.manager.ens;

import com.dream.api.bean.DSEnsCChannelInfo;
import com.dream.api.bean.DSEnsCZoneChannelInfo;

import java.util.List;

/**
 * Zone and channel access. Indexes on this interface are 1-based: zones run 1 to 64 and channels 1
 * to 128. getEnsCZoneList() returns a raw List whose elements are DSEnsCZoneInfo.
 * getEnsCChannelNumberofZone() returns -1 for a zone outside that range. getEnsCZoneChannelInfo(0,
 * 0) returns the current working channel.
 */
public interface ChannelCManager {

    /**
     * 获取所有组信息
     * 
     * @return a list of DSEnsCZoneInfo
     */
    List getEnsCZoneList();

    /**
     * 获取组中通道个数
     * 
     * @param ensZoneIndex 区域索引,范围：1~64,结合getEnsCZoneList()的结果使用
     * @return 通道个数
     */
    int getEnsCChannelNumberofZone(int ensZoneIndex);

    /**
     * 通过组索引和通道索引获取相应通道信息
     * 
     * @param ensZoneIndex 区域索引,结合getEnsCZoneList()的结果使用
     * @param ensChannelNum 通道索引,结合getEnsCChannelNumberofZone()的结果使用
     * @return DSEnsCChannelInfo
     */
    DSEnsCChannelInfo getEnsCZoneChannelInfo(int ensZoneIndex, int ensChannelNum);

    /**
     * 获取工作信道信息
     * 
     * @return DSEnsCZoneChannelInfo
     */
    DSEnsCZoneChannelInfo getCurrentZoneChannelInfo();

    /**
     * 设置信道加密
     */
    void setEnsCChannelEncryption(int EncryptionType);

    /**
     * 设置指定区域信道的参数
     */
    void setEnsCChannelInfo(int ensZoneNum, int ensConChNum, int[] channalInfoParameters,
            int CSSCodingSwitch, int SquelchLevel, int CTCSSRxCodeType, int PRXCTCSSFrequencyGroupId,
            int NRXCTCSSFrequencyGroupId, int RxMuteSwitch, int CTCSSTxCodeType,
            int PTXCTCSSFrequencyGroupId, int NTXCTCSSFrequencyGroupId, int YmitConditions,
            int TxTimeoutCount, int OpRegistrationMode, int OpPowerLevel);

    /**
     * 设置工作信道
     * 
     * @param ensZoneNum 区域索引,范围：1~64,结合getEnsCZoneList()的结果使用
     * @param ensChannelNum 通道索引,范围：1~128,结合getEnsCChannelNumberofZone()的结果使用
     */
    void setEnsCZoneChannel(int ensZoneNum, int ensChannelNum);

    /**
     * 注册通道管理回调
     */
    void registerListener(EnsCChannelManagerListener listener);

    /**
     * 反注册
     */
    void unregisterListener(EnsCChannelManagerListener listener);

}

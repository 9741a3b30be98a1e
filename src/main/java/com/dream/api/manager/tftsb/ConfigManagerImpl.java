/*
 * Exposes TFTSB configuration queries and settings, and fans out platform notifications to SDK
 * listeners. Two platform listeners are each created when the first SDK listener of their kind
 * registers, and both are registered with the main looper. The registration listener decodes
 * serving-cell channel words into a frequency string for every ConfigListener. The configuration
 * listener forwards TX inhibit, duplex call ack and net mode events to every
 * TftsbConfigurationManagerListener. When a list empties, its platform listener is unregistered
 * and nulled, so a later registration creates it again.
 */
package com.dream.api.manager.tftsb;

import android.dsp.tftsb.bean.DsPDefaultGroupInfo;
import android.dsp.tftsb.bean.DuTftsbTSiteC1;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.bean.DsTftsbPDialScheme;
import com.dream.api.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能描述：TFTSB配置管理类
 * 1、TFTSB模式设置管理器
 * 2、广播TX Inhibit管理器
 * 3、网络管理器
 *
 */
public class ConfigManagerImpl extends BaseManagerImpl implements ConfigManager {

    /**
     * Non-null only while registered with mTftsbRegistrationManager; initRegisterListener checks
     * it so the listener is not registered twice.
     */
    private android.dsp.proxy.TftsbRegistrationManagerListener mTftsbRegistrationManagerListener;
    private android.dsp.proxy.TftsbConfigurationManagerListener tftsbConfigurationManagerListener;

    private void initRegisterListener() {
        if (mTftsbRegistrationManagerListener == null) {
            mTftsbRegistrationManagerListener = new android.dsp.proxy.TftsbRegistrationManagerListener() {
                public void unsolTftsbTSiteC1(DuTftsbTSiteC1 duSiteC1) {
                    // Bit fields of the channel word: qCount is bits 4-5, perat is bits 6-9 and
                    // percSite is bits 10-21. Shifts bind tighter than &, so each field is (value
                    // >> n) & mask. For example, 102672 gives qCount 1, perat 4 and percSite 100.
                    int servingCellChannel = duSiteC1.servingCellChannel;
                    int perat = servingCellChannel >> 6 & 0xF;
                    int percSite = servingCellChannel >> 10 & 0xFFF;
                    int qCount = servingCellChannel >> 4 & 0x03;
                    String frequency = calculateFrequency(perat, percSite, qCount);

                    // Iterates a copy-on-write snapshot, so listeners added or removed during the
                    // loop are only seen on the next notification.
                    for (ConfigListener listener : configListenerList) {
                        listener.onTftsbTFrequencyChanged(frequency);
                    }
                }
            };
            // Registered once; unRegisterTftsbConfigurationListener undoes this when the last
            // ConfigListener is removed.
            mTftsbRegistrationManager.registerListener(mTftsbRegistrationManagerListener, 0, null, mContext.getMainLooper());
        }
    }

    /**
     * Copy-on-write list so the channel callback can iterate while listeners are added or removed.
     */
    List<ConfigListener> configListenerList = new CopyOnWriteArrayList<>();


    /**
     * SDK listeners for configuration events, called in registration order; duplicates are kept,
     * so a listener added twice is called twice.
     */
    List<TftsbConfigurationManagerListener> listenerList = new ArrayList<>();


    /**
     * Mirrors initRegisterListener: it builds and registers the platform configuration listener
     * only if none exists yet.
     */
    private void initTftsbConfigListener() {
        if (tftsbConfigurationManagerListener == null) {
            tftsbConfigurationManagerListener = new android.dsp.proxy.TftsbConfigurationManagerListener() {
                /**
                 * 通知广播TX Inhibit模式
                 *
                 * @param result @see BroadcastTxInhibitMode
                 *               0x00:立即生效IMMEDIATE
                 *               0x01:超帧延迟生效SUPERFRAMEDELAY
                 *               0x02:延迟生效DELAY
                 */
                @Override
                public void HRCPP_TFTSB_P_Broadcast_TxInhibitMode(int result) {
                    // Each override runs the superclass handler before forwarding the event to
                    // every listener in listenerList.
                    super.HRCPP_TFTSB_P_Broadcast_TxInhibitMode(result);
                    for (TftsbConfigurationManagerListener listener : listenerList) {
                        listener.HRCPP_TFTSB_P_Broadcast_TxInhibitMode(result);
                    }
                }

                /**
                 * 设置默认双工通话结果
                 *
                 * @param result         结果
                 * @param targetCallType 呼叫类型 {@see CallType}
                 */
                @Override
                public void setDefSimDuplexCallAck(int result, int targetCallType) {
                    super.setDefSimDuplexCallAck(result, targetCallType);
                    // This is the only callback that also logs its arguments before forwarding
                    // them.
                    LogUtil.d("setDefSimDuplexCallAck " + "result=" + result + " targetCallType=" + targetCallType);
                    for (TftsbConfigurationManagerListener listener : listenerList) {
                        listener.setDefSimDuplexCallAck(result, targetCallType);
                    }
                }

                /**
                 * 通知当前网络模式
                 * @param result 结果
                 * @param previousNetMode       上个网络模式，0：待机，1：DMO，2：TMO
                 * @param currentNetMode        当前网络模式, 0：待机，1：DMO，2：TMO{@see TftsbCommonConstants#NET_MODE}
                 */
                @Override
                public void unsolNetModeSwitch(int result, int previousNetMode, int currentNetMode) {
                    super.unsolNetModeSwitch(result, previousNetMode, currentNetMode);
                    for (TftsbConfigurationManagerListener listener : listenerList) {
                        listener.unsolNetModeSwitch(result, previousNetMode, currentNetMode);
                    }
                }
            };
            mTftsbConfigurationManager.registerListener(tftsbConfigurationManagerListener, 0, null, mContext.getMainLooper());
        }
    }

    /**
     * 计算频率
     * Frequency = PERAT × 100MHz + 0.025 MHz × (PERCSite) + 0MHz/+0.00625MHz/-0.00625MHz/+0.0125MHz
     *
     * @param perat     调制方法次载波数量
     * @param percSite  通知站址位置编码
     * @param qCount    通知站址频率偏差
     * @return 返回计算后的频率数据
     */
    final String calculateFrequency(int perat, int percSite, int qCount) {
        // An empty string is returned when qCount falls outside the offset table or the addition
        // fails.
        String result = "";

        // Indexed by qCount: 0 adds nothing, 1 adds 0.00625 MHz, 2 subtracts 0.00625 MHz and 3
        // adds 0.0125 MHz.
        float[] offsetFrequency = new float[]{
                0.0f, 0.00625f, -0.00625f, 0.0125f
        };

        // Values enter BigDecimal through their decimal strings so that the sum keeps exact
        // decimal digits. bdPerc holds perat × 100, and bdPerat ends up holding percSite × 0.025.
        BigDecimal bdPerc = new BigDecimal(Float.toString(perat * 100.0f));
        BigDecimal bdPerat = new BigDecimal(Integer.toString(percSite));
        BigDecimal bdPerc_400Hz = new BigDecimal(Float.toString(0.025f));
        // Worked example: perat 4, percSite 100 and qCount 1 give 400.0 + 2.500 + 0.00625,
        // returned as "402.50625".
        bdPerat = new BigDecimal(bdPerat.multiply(bdPerc_400Hz).toString());

        // A qCount from the channel callback is masked to 0-3 and always passes this check. A
        // negative value also passes, then throws on the array index inside the try and leaves the
        // result empty.
        if (qCount < offsetFrequency.length) {
            try {
                BigDecimal bdPendingPerc = new BigDecimal(Float.toString(offsetFrequency[qCount]));
                result = bdPerc.add(bdPerat).add(bdPendingPerc).toString();
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
        return result;
    }

    @Override
    public void registerTftsbConfigurationListener(ConfigListener configListener) {
        // A null listener is ignored; otherwise the platform listener is created before the first
        // add.
        if (configListener != null) {
            initRegisterListener();
            configListenerList.add(configListener);
        }
    }

    @Override
    public void unRegisterTftsbConfigurationListener(ConfigListener configListener) {
        if (configListener != null) {
            configListenerList.remove(configListener);
        }
        // Also runs for a null or unknown argument, so any call made while the list is empty
        // unregisters the platform listener and nulls it; the next register creates it again.
        if (configListenerList.size() == 0) {
            mTftsbRegistrationManager.unregisterListener(mTftsbRegistrationManagerListener);
            mTftsbRegistrationManagerListener = null;
        }
    }

    @Override
    public void registerListener(TftsbConfigurationManagerListener mTftsbConfigurationManagerListener) {
        // A null listener is ignored; otherwise the platform configuration listener is created
        // before the add.
        if (mTftsbConfigurationManagerListener != null) {
            initTftsbConfigListener();
            listenerList.add(mTftsbConfigurationManagerListener);
        }
    }

    @Override
    public void unregisterListener(TftsbConfigurationManagerListener mTftsbConfigurationManagerListener) {
        if (mTftsbConfigurationManagerListener != null)
            listenerList.remove(mTftsbConfigurationManagerListener);
        // Same teardown rule as for ConfigListener: once the list is empty, the platform listener
        // is detached and nulled.
        if (listenerList.size() == 0) {
            mTftsbConfigurationManager.unregisterListener(tftsbConfigurationManagerListener);
            tftsbConfigurationManagerListener = null;
        }
    }

    /**
     * 获取发射抑制模式
     *
     * @return WorkMode 参考 @see BroadcastTxInhibitMode
     * 0x00:立即生效IMMEDIATE
     * 0x01:超帧延迟生效SUPERFRAMEDELAY
     * 0x02:延迟生效DELAY
     */
    @Override
    public int TFTSB_P_Get_TxI() {
        return mTftsbConfigurationManager.TFTSB_P_Get_TxI();
    }

    /**
     * 获取T模式下的DMO频率，根据默认组号获取频率
     *
     * @return 频率
     */
    @Override
    public int getTftsbDFrequency() {
        // Reads the default group's id, then looks up that group and returns its Frequency; there
        // is no null check, so the platform must return both objects.
        DsPDefaultGroupInfo defaultGroup = mTftsbTalkGroupManager.getTftsbPDefaultGroup();
        return mTftsbTalkGroupManager.getTftsbDGroup(defaultGroup.groupId).Frequency;
    }

    /**
     * 获取当前网络设备的个人号码，
     *
     * @return 个人号码
     */
    @Override
    public int getTftsbISSI() {
        return mTftsbManager.getTftsbISSI();
    }

    /**
     * 获取国家代码(MCC)长度
     *
     * @return 国家代码长度 int
     */
    @Override
    public int getTftsbMccLength() {
        return mTftsbManager.getTftsbMccLength();
    }

    /**
     * 获取网络代码(MNC)长度
     *
     * @return 网络代码长度 int
     */
    @Override
    public int getTftsbMncLength() {
        return mTftsbManager.getTftsbMncLength();
    }

    /**
     * 获取当前网络类型
     *
     * @return 0：待机，1：DMO，2：TMO
     */
    @Override
    public int getTftsbNetMode() {
        // Returns the same 0/1/2 codes that unsolNetModeSwitch reports as currentNetMode.
        return mTftsbConfigurationManager.getTftsbNetMode();
    }

    /**
     * 获取P模式下的拨号方案
     *
     * @return 拨号方案
     */
    @Override
    public DsTftsbPDialScheme getTftsbPDialScheme() {
        // Copies the platform bean into the SDK bean field by field; any field not listed here is
        // not carried over.
        android.dsp.tftsb.bean.DsTftsbPDialScheme r = mTftsbConfigurationManager.TFTSB_P_Get_DialScheme();
        DsTftsbPDialScheme message = new DsTftsbPDialScheme();
        message.ISSI = r.ISSI;
        message.PABX = r.PABX;
        message.PSTN = r.PSTN;
        message.FullRUN = r.FullRUN;
        message.ShortRUN = r.ShortRUN;
        message.SNA = r.SNA;
        message.FSSN = r.FSSN;
        message.ISSIPrefix = r.ISSIPrefix;
        message.PABXPrefix = r.PABXPrefix;
        message.PSTNPrefix = r.PSTNPrefix;
        message.FullRUNPrefix = r.FullRUNPrefix;
        message.ShortRUNPrefix = r.ShortRUNPrefix;
        message.SNAPrefix = r.SNAPrefix;
        message.FSSNPrefix = r.FSSNPrefix;
        message.ISSIMinLength = r.ISSIMinLength;
        message.ISSIMaxLength = r.ISSIMaxLength;
        message.PABXMinLength = r.PABXMinLength;
        message.PABXMaxLength = r.PABXMaxLength;
        message.PSTNMinLength = r.PSTNMinLength;
        message.PSTNMaxLength = r.PSTNMaxLength;
        message.FullRUNMinLength = r.FullRUNMinLength;
        message.FullRUNMaxLength = r.FullRUNMaxLength;
        message.ShortRUNMinLength = r.ShortRUNMinLength;
        message.ShortRUNMaxLength = r.ShortRUNMaxLength;
        message.SNAMinLength = r.SNAMinLength;
        message.SNAMaxLength = r.SNAMaxLength;
        message.FSSNMinLength = r.FSSNMinLength;
        message.FSSNMaxLength = r.FSSNMaxLength;
        message.ISSIPrefixString = r.ISSIPrefixString;
        message.PABXPrefixString = r.PABXPrefixString;
        message.PSTNPrefixString = r.PSTNPrefixString;
        message.FullRUNPrefixString = r.FullRUNPrefixString;
        message.ShortRUNPrefixString = r.ShortRUNPrefixString;
        message.SNAPrefixString = r.SNAPrefixString;
        message.FSSNPrefixString = r.FSSNPrefixString;
        message.FSSNBaseAddress = r.FSSNBaseAddress;
        return message;
    }

    /**
     * 获取T模式下的双工模式
     *
     * @return 0-单工模式，1-半双工模式，2-全双工模式{@see DuplexMode}
     */
    @Override
    public int getTftsbTDuplexMode() {
        return mTftsbConfigurationManager.getTftsbTDuplexMode();
    }

    @Override
    public void initManager() {
        // Initializes the configuration, talk-group and registration managers in that order; the
        // other methods call through these.
        initTftsbConfigurationManager();
        initTftsbTalkGroupManager();
        initTftsbRegistrationManager();
    }

    /**
     * 设置T模式下的双工模式
     *
     * @param DuplexMode 单工模式0、半双工模式1、全双工模式2
     */
    @Override
    public void setTftsbTDuplexMode(int DuplexMode) {
        // The value goes to the platform manager without any range check here.
        mTftsbConfigurationManager.setTftsbTDuplexMode(DuplexMode);
    }

}

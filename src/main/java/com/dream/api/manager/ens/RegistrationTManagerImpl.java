/*
 * Exposes ENS T registration, roaming and single-station control by forwarding command calls
 * straight to mEnsTRegisterManager and fanning events out to SDK-level listeners. Two independent
 * listener lists each share one lazily created platform proxy: the proxy is created and registered
 * when the first SDK listener arrives, and it is unregistered and nulled once its list becomes
 * empty. Channel information events come from the trunking or the MPT manager, chosen by the mode
 * string from ClassUtil.getNbMode(). initManager only calls the base class's
 * initEnsTRegisterManager.
 */
package com.dream.api.manager.ens;

import android.dsp.ens.EnsMptManager;
import android.dsp.ens.EnsTrunkingManager;
import android.os.Bundle;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.utils.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw listenerList holds the SDK EnsTRegisterManagerListener callbacks that the registration
 * proxy relays to, in the order they were added.
 */
public class RegistrationTManagerImpl extends BaseManagerImpl implements RegistrationTManager{
    /**
     * ens t手台注册管理
     */
    List listenerList = new ArrayList<EnsTRegisterManagerListener>();
    /**
     * Single platform-side proxy shared by every registered SDK listener; null means nothing is
     * registered with mEnsTRegisterManager, and a non-null value marks it as registered so it is
     * not registered again.
     */
    private android.dsp.proxy.EnsTRegisterManagerListener managerListener;
    private EnsMptManager.EnsMptManagerListener ensMptManagerListener;
    private EnsTrunkingManager.EnsTrunkingManagerListener ensTrunkingManagerListener;
    /**
     * Raw list of ChannelInfoListener callbacks; either of the two channel proxies above iterates
     * over this same list.
     */
    List channelInfoListenerList = new ArrayList<ChannelInfoListener>();


    /**
     * Creates and registers the proxy only on the first call while managerListener is null, so
     * adding more SDK listeners never registers a second proxy. Each override below calls the
     * platform superclass first, then loops over listenerList.
     */
    private void initManagerListener() {
        if (managerListener == null) {
            managerListener = new android.dsp.proxy.EnsTRegisterManagerListener() {
                @Override
                public void getRoamStatusAck(int Status, int NetworkId) {
                    // The superclass handler runs before the loop; each SDK listener then receives
                    // the same Status and NetworkId, in list order, one call per list entry.
                    super.getRoamStatusAck(Status, NetworkId);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.getRoamStatusAck(Status, NetworkId);
                    }
                }

                @Override
                public void getSingleStationStatusAck(int Status, int NetworkId) {
                    super.getSingleStationStatusAck(Status, NetworkId);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.getSingleStationStatusAck(Status, NetworkId);
                    }
                }

                @Override
                public void sendEnsTRegisterStatusQueryAck(int Status, int NetworkId) {
                    super.sendEnsTRegisterStatusQueryAck(Status, NetworkId);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.sendEnsTRegisterStatusQueryAck(Status, NetworkId);
                    }
                }

                @Override
                public void setHandoverSwitchAck(Bundle data, int status) {
                    super.setHandoverSwitchAck(data, status);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.setHandoverSwitchAck(data, status);
                    }
                }

                @Override
                public void setSwitchControlChannelInfomationAck(Bundle data, int status) {
                    super.setSwitchControlChannelInfomationAck(data, status);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.setSwitchControlChannelInfomationAck(data, status);
                    }
                }

                @Override
                public void unsolHandoverSwitch(int enable) {
                    super.unsolHandoverSwitch(enable);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.unsolHandoverSwitch(enable);
                    }
                }

                @Override
                public void unsolRegisterStatus(int Status, int NetworkId) {
                    super.unsolRegisterStatus(Status, NetworkId);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.unsolRegisterStatus(Status, NetworkId);
                    }
                }

                @Override
                public void unsolRoamStatus(int Status) {
                    super.unsolRoamStatus(Status);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.unsolRoamStatus(Status);
                    }
                }

                @Override
                public void unsolSingleStationStatus(int enable) {
                    super.unsolSingleStationStatus(enable);
                    for (EnsTRegisterManagerListener temp : (List<EnsTRegisterManagerListener>) listenerList) {
                        temp.unsolSingleStationStatus(enable);
                    }
                }
            };
            // The main looper makes the platform deliver these callbacks on the application's main
            // thread; the 0 and null arguments are passed as given.
            mEnsTRegisterManager.registerListener(managerListener, 0, null, mContext.getMainLooper());
        }
    }


    /**
     * Registers at most one channel proxy, chosen by the current mode: the trunking listener for
     * "NB_Ens_T" and the MPT listener for "NB_Ens_MPT". For any other mode string, nothing is
     * registered, yet registerChannelInfoListener still adds the caller to the list. The null
     * checks stop a second registration.
     */
    private void initChannelInfoListener() {

        if (ClassUtil.getNbMode().equals("NB_Ens_T") && ensTrunkingManagerListener == null) {
            ensTrunkingManagerListener = new EnsTrunkingManager.EnsTrunkingManagerListener() {

                @Override
                public void HRCPP_ENS_T_Broadcast_ChannelInformation(String MyGroupList, int systemnumber, int CurrentChary, int FccChlist, int CccChlist, int TalkGroup, int TalkChlist) {
                    for (ChannelInfoListener temp : (List<ChannelInfoListener>) channelInfoListenerList) {
                        temp.HRCPP_ENS_T_Broadcast_ChannelInformation(MyGroupList, systemnumber, CurrentChary, FccChlist, CccChlist, TalkGroup, TalkChlist);
                    }
                }
            };
            mDspManager.getEnsTrunkingManager().registerListener(ensTrunkingManagerListener, mContext.getMainLooper());
        }

        if (ClassUtil.getNbMode().equals("NB_Ens_MPT") && ensMptManagerListener == null) {
            ensMptManagerListener = new EnsMptManager.EnsMptManagerListener() {
                @Override
                public void HRCPP_MPT_Broadcast_ControlChannelInformation(int System, int Mew_System, int A_Chnl, int Re_Chnl) {
                    for (ChannelInfoListener temp : (List<ChannelInfoListener>) channelInfoListenerList) {
                        temp.HRCPP_MPT_Broadcast_ControlChannelInformation(System, Mew_System, A_Chnl, Re_Chnl);
                    }
                }
            };
            mDspManager.getEnsMptManager().registerListener(ensMptManagerListener, mContext.getMainLooper());
        }

    }

    /**
     * Runs after every removal but acts only when the list is empty. It re-reads the mode, so the
     * proxy that is unregistered is the one that matches the mode at that moment.
     */
    private void releaseChannelInfoListener() {
        //最后一次监听取消后,再取消底层监听
        if (channelInfoListenerList.size() == 0) {
            if (ClassUtil.getNbMode().equals("NB_Ens_T")) {
                mDspManager.getEnsTrunkingManager().unregisterListener(ensTrunkingManagerListener);
                ensTrunkingManagerListener = null;
            }

            if (ClassUtil.getNbMode().equals("NB_Ens_MPT")) {
                mDspManager.getEnsMptManager().unregisterListener(ensMptManagerListener);
                ensMptManagerListener = null;
            }
        }
    }



    @Override
    public int getEnsTSingleStationStatus() {
        return mEnsTRegisterManager.getEnsTSingleStationStatus();
    }

    @Override
    public void getRoamStatus() {
        mEnsTRegisterManager.getRoamStatus();
    }

    @Override
    public void initManager() {
        initEnsTRegisterManager();
    }

    @Override
    public void registerChannelInfoListener(ChannelInfoListener channelInfoListener) {
        // A null listener is ignored. The proxy is set up before the add, and ArrayList accepts
        // duplicates, so adding the same listener twice makes it receive each event twice.
        if (channelInfoListener != null) {

            initChannelInfoListener();
            channelInfoListenerList.add(channelInfoListener);
        }
    }

    @Override
    public void registerListener(EnsTRegisterManagerListener ensTRegisterManagerListener) {
        if (ensTRegisterManagerListener != null) {
            initManagerListener();

            listenerList.add(ensTRegisterManagerListener);
        }
    }

    @Override
    public void sendEnsTRegisterStatusQuery(int NetworkId) {
        mEnsTRegisterManager.sendEnsTRegisterStatusQuery(NetworkId);
    }

    @Override
    public void setEnsTHandoverSwitch(int enable) {
        mEnsTRegisterManager.setEnsTHandoverSwitch(enable);
    }

    @Override
    public void setEnsTSwitchControlChannel(int Index, int mode) {
        mEnsTRegisterManager.setEnsTSwitchControlChannel(Index, mode);
    }

    @Override
    public void unRegisterChannelInfoListener(ChannelInfoListener channelInfoListener) {
        if (channelInfoListener != null) {
            channelInfoListenerList.remove(channelInfoListener);
            releaseChannelInfoListener();
        }
    }

    @Override
    public void unregisterListener(EnsTRegisterManagerListener ensTRegisterManagerListener) {
        if (ensTRegisterManagerListener != null) {
            // remove drops only the first matching entry, so a listener added twice stays
            // subscribed after one call.
            listenerList.remove(ensTRegisterManagerListener);
        }
        // The empty check runs even when the argument is null, so passing null with no listeners
        // registered still unregisters and clears managerListener.
        if (listenerList.size() == 0) {
            mEnsTRegisterManager.unregisterListener(managerListener);
            managerListener = null;
        }
    }
}

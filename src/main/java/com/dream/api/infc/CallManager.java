/*
 * Declares the call interface between the POC client and the device. It covers status queries and
 * the notify methods through which the client pushes its connection state, identity, call state
 * and contact names. It also covers checks on whether a call for an id may be started or accepted,
 * NB call setup and release, and listener registration. LimitDevice annotations restrict some
 * methods to the model strings listed in Device.
 */
package com.dream.api.infc;

import com.dream.api.bean.GroupBean;

public interface CallManager {
    /**
     * Connection result codes: 0 means failure, 1 success and 2 broken; as interface fields they
     * are implicitly static and final.
     */
    public static final int API_CONNECT_BROKEN = 2;
    public static final int API_CONNECT_FAILURE = 0;
    public static final int API_CONNECT_SUCCESS = 1;

    @LimitDevice({"PDC550"})
    public int getNbCallStatus();

    @LimitDevice({"PDC550", "PNC360S", "RPC 360s", "PNC370SE", "POC868", "PNC380", "PNC380L", "PNC380S", "PNC380D", "MNC360", "PNC550", "PNC560", "PNC460", "ST-500R", "ST-400R", "TR5POC", "POC5", "RT-580", "HYT-P50 Pro", "HYT-P50", "PNC660", "380", "HYT-P60"})
    public int getPocCallStatus();

    @LimitDevice({"PDC550", "PTC760", "PTC680", "PDC760", "PDC680", "PDM680", "PNC560", "PNC460", "ST-500R", "ST-400R"})
    public void notifyPocConnected();

    @LimitDevice({"PDC550", "PTC760", "PTC680", "PDC760", "PDC680", "PDM680", "PNC560", "PNC460", "ST-500R", "ST-400R"})
    public void notifyPocDisconnected();

    /**
     * Paired with isAllowedInitiateCallForGroupInfo, which takes the same id but returns a
     * GroupBean instead of a boolean; the accept methods below form a similar pair.
     */
    public boolean isPocAllowedInitiateCall(int id);

    public GroupBean isAllowedInitiateCallForGroupInfo(int id);

    public boolean isPocAllowedAcceptCall(int id);

    public GroupBean isAllowedAcceptCallForGroupInfo(int id);

    public void notifyPocId(String id, String ip);

    public void notifyPocOffline();

    public void notifyPocShortcut(String shortcut);

    public void notifyPocValidDate(String validDate);

    public void notifyNormalCallPriorityLevel(int priorityLevel);

    public void notifyPocCallStatus(String remoteId, int callType, boolean isChannelAvaiable);

    /**
     * Overload of the three-argument form with an extra int; calls resolve by argument count.
     */
    public void notifyPocCallStatus(String arg0, int arg1, boolean arg2, int arg3);

    public void notifyPocIsDizzy(int isDizzy);

    /**
     * Each listener type has its own add and remove pair, both taking the same listener type.
     */
    public void addCallManagerListener(CallManagerListener listener);

    public void removeCallManagerListener(CallManagerListener listener);

    public void notifyPocDetailCallStatus(int NotifyType, int Patameter);

    public void notifyPocInfoToNb(String Id, String Name, int other);

    public void setupNBCCall(String id, int callType);

    public void releaseNBCCall();

    public void setEmegencyCall();

    public void registerNBCallInfoListener(NBCallInfoListener listener);

    public void unRegisterNBCallInfoListener(NBCallInfoListener listener);

    @LimitDevice({"PDC760", "PTC760", "PDC680", "PTC680", "PDM680", "PNC560", "PNC460", "ST-500R", "ST-400R"})
    public void setDefaultContactName(String DefaultContactName);

    @LimitDevice({"PDC760", "PTC760", "PDC680", "PTC680", "PDM680", "PNC560", "PNC460", "ST-500R", "ST-400R"})
    public void setCallingContactName(String type, String name, int other);

    @LimitDevice({"PDC550"})
    public void notifyPocActivityStatus(boolean status);

    public void setCallTypeStatus(int arg0, int arg1);

    public void setGroupCallName(String DefaultContactName);

    public void registerTTalkAroundListener(TCallTalkAroundStatusListener listener);

    public void unRegisterTTalkAroundListener(TCallTalkAroundStatusListener listener);
}

/*
 * Bridges this SDK's generic call-manager API to a narrowband radio's call service and DSP
 * manager. The constructor connects a CallServiceManager, stores the connection state in the
 * inherited apiConnectedStatus and relays connection, call and hardware-key events to the
 * registered CallManagerListeners and the NB key listener. Active POC calls are kept in
 * mCallFlagMap as member id to device priority, and notifyPocCallStatus reports the highest
 * remaining priority to the call service, either through raw Binder transactions or through proxy
 * methods. Broadcast call logs, ENS conventional call status and TETRA talk-around releases are
 * turned into beans and passed to their own listener lists.
 */
package com.dream.api.manager.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dsp.ens.EnsConventionalManager;
import android.dsp.ens.bean.DSEnsCCallStatus;
import android.dsp.proxy.DspManager;
import android.dsp.tftsb.TftsbCallControlManager;
import android.dsp.tftsb.bean.DuTftsbPCallLog;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.dream.api.bean.DuTftsbPCallLogBean;
import com.dream.api.bean.GroupBean;
import com.dream.api.bean.NBCallInfoBean;
import com.dream.api.infc.CallManagerListener;
import com.dream.api.infc.NBCallInfoListener;
import com.dream.api.infc.TCallTalkAroundStatusListener;
import com.dream.api.utils.ClassUtil;
import com.dream.api.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import nbevent.NbCallEventListener;
import callsrv.ApiConnectionListener;
import callsrv.CallServiceManager;
import callsrv.CallSrvApi;
import callsrv.DrmCallSrvProxy;
import callsrv.PocCallSrvApiEx;
import callsrv.PocCallSrvProxy;

import allowance.AllowanceResult;

class CallManagerImpl_NB extends CallManagerImpl{

    /**
     * Action added in addBroadcastActions; its RESULT_UNSOL_DATA extra carries the DuTftsbPCallLog
     * parcel read in onAnalysisBroadcast.
     */
    protected static final String ACTION_TFTSB_P_CALL_LOG       = "com.dream.action.tftsb_p_call_log";//普通电话回调

    /**
     * Action of the explicit broadcast that setupNBCCall sends to the contacts SetupCallReceiver.
     */
    protected static final String ACTION_SETUP_CALL = "com.dream.sdk.setup.call";

    protected static final String RESULT_UNSOL_DATA = "result_unsol_data";

    /**
     * Action of the broadcast sent by notifyPocId; it carries the sender's package name, the POC
     * id and its name.
     */
    protected static final String ACTION_POC_ID = "com.poc.id";

    /**
     * POC-side priority codes returned by getPocPriority.
     */
    private static final int POC_NORMAL = 0;
    private static final int POC_PRE_EMPTIVE = 1;
    private static final int POC_EMERGENCY = 2;
    private static final int POC_NORMAL_LEVEL1 = 3;
    private static final int POC_NORMAL_LEVEL2 = 4;
    private static final int POC_NORMAL_LEVEL3 = 5;
    private static final int POC_NORMAL_LEVEL4 = 6;
    private static final int POC_NORMAL_LEVEL5 = 7;

    /**
     * ENS mode value that getCurrentMode() must return before NB call info listeners are accepted.
     */
    private static final int MODE_ENS_C = 0;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Call service client built in the constructor; its callSrvApi and pocCallSrvApiEx fields are
     * null-checked before each use.
     */
    private CallServiceManager mManager;

    private DspManager mDspManager;

    /**
     * Raw map from POC member id to the device priority (Integer) of each active POC call; the
     * maximum of its values is the priority reported to the call service, and putting an existing
     * id overwrites its old priority.
     */
    private Map mCallFlagMap;

    /**
     * Copy-on-write, so the callback loop can run while listeners are added or removed.
     */
    List<TCallTalkAroundStatusListener> mTCallTalkAroundStatusListeners = new CopyOnWriteArrayList<>();//提供给TMO T频接口模式环听状态回调

    /**
     * Filled only when the DSP is type 0 in ENS C mode; read by mEnsCManagerListener on every
     * status callback.
     */
    List<NBCallInfoListener> mEnsCCallListeners = new CopyOnWriteArrayList<>();//ensC接口模式回调

    /**
     * Uses the inherited mContext and listenerList, so both must already be set when this
     * constructor body runs.
     */
    public CallManagerImpl_NB(){

        mCallFlagMap = new HashMap();

        mDspManager = (DspManager)mContext.getSystemService("dsp_service");

        mManager = new CallServiceManager(mContext, new ApiConnectionListener() {

            @Override
            public void onApiConnectResult(int result) {

                LogUtil.d("nb device onApiConnectResult result = " + result);

                // Result 0 becomes state 1 (connected); any other result becomes 0 (connect
                // failed); state 2 is set on disconnect, and addCallManagerListener replays these
                // three states to late listeners.
                apiConnectedStatus = result == 0 ? 1 : 0;

                // listenerList is an inherited raw list, hence the unchecked cast.
                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    listener.onApiConnected(result == 0);
                }
            }

            @Override
            public void onApiDisconnected(int result) {

                apiConnectedStatus = 2;
                LogUtil.d("nb device is disConnected result = " + result);

                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    listener.onApiDisconnected();
                }
            }
        });

        mManager.registerCallEventListener(new NbCallEventListener(){

            @Override
            public void onIncomingCall() {

                LogUtil.d("Impl_NB onIncomingCall listenerList size=" + listenerList.size());

                // An incoming NB call makes every listener end all of its POC calls.
                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    LogUtil.d("onIncomingCall listener=" + listener.toString());
                    listener.endAllPocCall();
                }
            }

            @Override
            public void onCallEnd() {
                LogUtil.d("Impl_NB onCallEnd listenerList size=" + listenerList.size());

                // The log text says onIncomingCall, but this loop reports the NB or phone call
                // ending.
                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    LogUtil.d("onIncomingCall listener=" + listener.toString());
                    listener.onNbAndPhoneCallEnd();
                }
            }

            @Override
            public void hangUp() {

            }

            @Override
            public void onPTT(boolean b) {
                // Each key callback maps to a fixed key code for the NB key listener: here 1001,
                // with action 0 when b is true and 1 when false; the getter is null-checked and
                // then called again.
                LogUtil.d("Impl_NB onPTT b:" + b);
                if (ClassUtil.getNbKeyListener() != null){
                    ClassUtil.getNbKeyListener().onNbKeyEvent(1001, b == true ? 0 : 1);
                }
            }

            @Override
            public void onTopButton(boolean b) {
                // Key code 1002 with the same true-to-0, false-to-1 action mapping as onPTT.
                LogUtil.d("Impl_NB onTopButton b:" + b);
                if (ClassUtil.getNbKeyListener() != null){
                    ClassUtil.getNbKeyListener().onNbKeyEvent(1002, b == true ? 0 : 1);
                }
            }

            @Override
            public void onChannelButtonChanged(boolean b) {
                // Key code 1006, but with actions 5 and 6 instead of 0 and 1.
                LogUtil.d("Impl_NB onChannelButtonChanged b:" + b);
                if (ClassUtil.getNbKeyListener() != null){
                    ClassUtil.getNbKeyListener().onNbKeyEvent(1006, b == true ? 5 : 6);
                }
            }

            @Override
            public void onExtraTopButton(boolean b, boolean isInternalTK) {
                // isInternalTK selects key code 1020, otherwise 1019; the action follows the
                // true-to-0, false-to-1 mapping.
                LogUtil.d("Impl_NB onExtraTopButton b: " + b + " ,isInternalTK: " + isInternalTK);
                if (ClassUtil.getNbKeyListener() != null){
                    if (isInternalTK) {
                        ClassUtil.getNbKeyListener().onNbKeyEvent(1020, b == true ? 0 : 1);
                    } else {
                        ClassUtil.getNbKeyListener().onNbKeyEvent(1019, b == true ? 0 : 1);
                    }
                }
            }

            @Override
            public void onTopButtonShortClick() {
                // Short clicks use action 2 and long clicks action 4 on the same key codes as the
                // press and release events.
                LogUtil.d("Impl_NB onTopButtonShortClick");
                if (ClassUtil.getNbKeyListener() != null){
                    ClassUtil.getNbKeyListener().onNbKeyEvent(1002, 2);
                }
            }

            @Override
            public void onTopButtonLongClick() {
                LogUtil.d("Impl_NB onTopButtonLongClick");
                if (ClassUtil.getNbKeyListener() != null){
                    ClassUtil.getNbKeyListener().onNbKeyEvent(1002, 4);
                }
            }

            @Override
            public void onExtraTopButtonShortClick(boolean isInternalTK) {
                LogUtil.d("Impl_NB onExtraTopButtonShortClick isInternalTK: " + isInternalTK);
                if (ClassUtil.getNbKeyListener() != null){
                    if (isInternalTK) {
                        ClassUtil.getNbKeyListener().onNbKeyEvent(1020, 2);
                    } else {
                        ClassUtil.getNbKeyListener().onNbKeyEvent(1019, 2);
                    }
                }
            }

            @Override
            public void onExtraTopButtonLongClick(boolean isInternalTK) {
                LogUtil.d("Impl_NB onExtraTopButtonLongClick isInternalTK: " + isInternalTK);
                if (ClassUtil.getNbKeyListener() != null){
                    if (isInternalTK) {
                        ClassUtil.getNbKeyListener().onNbKeyEvent(1020, 4);
                    } else {
                        ClassUtil.getNbKeyListener().onNbKeyEvent(1019, 4);
                    }
                }
            }

            public void onNewCallSetup(String callNumber) {

            }

            public void onSetDefaultContact(String contactName) {

            }

            @Override
            public void onNBRssiChange(int level) {

            }
        });
    }

    @Override
    public void addBroadcastActions(IntentFilter filter) {
        super.addBroadcastActions(filter);
        filter.addAction(ACTION_TFTSB_P_CALL_LOG);
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, " action= " + action);
        //广播通知获取电话状态
        if (ACTION_TFTSB_P_CALL_LOG.equals(action)) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
            // The bean is built before the type filter, so records of other types are built and
            // then dropped.
            DuTftsbPCallLog duTftsbPCallLog =
                    (DuTftsbPCallLog) intent.getParcelableExtra(RESULT_UNSOL_DATA);
                DuTftsbPCallLogBean duTftsbPCallLogBean = new DuTftsbPCallLogBean(
                        duTftsbPCallLog.type,
                        duTftsbPCallLog.numtye,
                        duTftsbPCallLog.year,
                        duTftsbPCallLog.month,
                        duTftsbPCallLog.day,
                        duTftsbPCallLog.hour,
                        duTftsbPCallLog.minute,
                        duTftsbPCallLog.number,
                        duTftsbPCallLog.CallMode);
            //只通知type为5,4,2,1的记录
            if (duTftsbPCallLog.type == 5
                || duTftsbPCallLog.type == 4
                || duTftsbPCallLog.type == 2
                || duTftsbPCallLog.type == 1) {
                    listener.notifyBuildSuccessCallInfo(duTftsbPCallLogBean);
                Log.d(TAG, " duTftsbPCallLog= " + duTftsbPCallLog.toString());
                }
            }
        }
    }

    @Override
    public synchronized void notifyPocCallStatus(String pocMemberId, int pocCallPriority, boolean isEnd) {
        notifyPocCallStatus(pocMemberId, pocCallPriority, isEnd, -1);
    }

    @Override
    public void notifyNormalCallPriorityLevel(int priorityLevel) {
        LogUtil.d("notifyNormalCallPriorityLevel,priorityLevel = " + priorityLevel);
        try {
            PocCallSrvApiEx pocCallSrvApiEx = mManager.pocCallSrvApiEx;
            if (pocCallSrvApiEx != null) {
                PocCallSrvProxy proxy = (PocCallSrvProxy) pocCallSrvApiEx;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dream.callapi.IPocCallSrvApiEx");
                    data.writeInt(priorityLevel);
                    proxy.remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyPocCallStatus(String pocMemberId, int pocCallPriority, boolean isEnd, int pocCallType) {

        LogUtil.d("notifyPocCallStatus callFlag:" + pocMemberId + ",priority:" + pocCallPriority + ",isEnd:" + isEnd + ",callType:" + pocCallType);

        int devicePriority;

        if (!isPriorityAvailable(pocCallPriority)){
            LogUtil.d("the priority input only support 1 ,2 or 3");
            return;
        } else {
            devicePriority = getDevicePriority(pocCallPriority);
        }

        int maxPriority = 0;

        // On end, the call is removed and the reported priority is lowered only when the ended
        // call held the strict maximum; for example, with calls at device 2 and 0, ending the
        // device 2 call leaves maximum 0, and 0 < 2 sends 0.
        if (isEnd){

            //找到结束通话record
            Integer priority = (Integer)mCallFlagMap.remove(pocMemberId);

            // An unknown or already ended member id changes nothing and sends nothing.
            if (priority == null) {
                return;
            }

            maxPriority = getMaxDevicePriority();

            // -1 means the map is now empty, so the service gets transaction 44 with two zero ints
            // under the IDrmCallSrvApi token.
            if (maxPriority < 0){
                //没有剩余通话时发送两个0参数的请求
                try {
                    CallSrvApi callSrvApi = mManager.callSrvApi;
                    if (callSrvApi != null) {
                        DrmCallSrvProxy proxy = (DrmCallSrvProxy) callSrvApi;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("com.dream.callapi.IDrmCallSrvApi");
                            data.writeInt(0);
                            data.writeInt(0);
                            proxy.remote.transact(44, data, reply, 0);
                            reply.readException();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (maxPriority < priority.intValue()){

                // -1 means no call type was given, so the proxy's notifyPriority is used; any
                // other type goes through notifyCallPriority together with the type.
                if (pocCallType == -1) {
                    try {
                        CallSrvApi callSrvApi = mManager.callSrvApi;
                        if (callSrvApi != null) {
                            ((DrmCallSrvProxy) callSrvApi).notifyPriority(maxPriority);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    mManager.notifyCallPriority(maxPriority,pocCallType);
                }
            }

        } else {


            //获取当前最大priority
            maxPriority = getMaxDevicePriority();

            //放入新创建的通话
            mCallFlagMap.put(pocMemberId, Integer.valueOf(devicePriority));

            //如果新创建的priority大于maxPriority，则通知最大的
            if (devicePriority > maxPriority) {

                if (pocCallType == -1) {
                    try {
                        CallSrvApi callSrvApi = mManager.callSrvApi;
                        if (callSrvApi != null) {
                            ((DrmCallSrvProxy) callSrvApi).notifyPriority(devicePriority);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    mManager.notifyCallPriority(devicePriority,pocCallType);
                }
            }
        }
    }

    /**
     * Returns -1 for an empty map, which is below every device priority that accepted inputs can
     * produce (0 to 7), so callers read it as no active call.
     */
    private int getMaxDevicePriority(){

        int maxPriority = -1;

        if (!mCallFlagMap.isEmpty()) {
            maxPriority = ((Integer)Collections.max(mCallFlagMap.values())).intValue();
        }

        return maxPriority;
    }

    /**
     * Accepts POC priorities 1 to 8; callers that also allow 20 check for it separately.
     */
    private boolean isPriorityAvailable(int priority){
        switch (priority) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;

            default:
                return false;
        }
    }

    @Override
    public int getPocPriority(int devicePriority){
        int priority;

        switch (devicePriority) {

            case 0:
                priority = POC_NORMAL_LEVEL1;
                break;

            case 1:
                priority = POC_EMERGENCY;
                break;

            case 2:
                priority = POC_PRE_EMPTIVE;
                break;

            default:
                priority = POC_NORMAL;
                break;
        }

        return priority;
    }

    @Override
    public int getDevicePriority(int pocPriority){

        int devicePriority;

        switch (pocPriority) {
            case 1:
                devicePriority = 2;
                break;

            case 2:
                devicePriority = 1;
                break;

            case 3:
            case 20:
                devicePriority = 0;
                break;

            case 4:
                devicePriority = 3;
                break;

            case 5:
                devicePriority = 4;
                break;

            case 6:
                devicePriority = 5;
                break;

            case 7:
                devicePriority = 6;
                break;

            case 8:
                devicePriority = 7;
                break;

            default:
                devicePriority = -1;
                break;
        }
        return devicePriority;
    }

    @Override
    public void setupNBCCall(String number,int pocCallType){
        LogUtil.d("setupNBCCall");
        //发送dsp联系人设置广播
        Intent intent = new Intent(ACTION_SETUP_CALL);
        intent.setComponent(new ComponentName("com.dream.radio", "com.dream.module_contacts.dialpad.SetupCallReceiver"));
        intent.putExtra("callNumber", number);
        intent.putExtra("callType", pocCallType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void releaseNBCCall() {
        LogUtil.d("releaseNBCCall");
        mDspManager.getEnsConventionalManager().HRCPP_ENS_C_Hangup_Call();
    }

    @Override
    public void addCallManagerListener(CallManagerListener listener) {

        LogUtil.d("impl_nb addCallManagerListener listener=" + listener);

        if (listener != null){

            listenerList.add(listener);

            if (apiConnectedStatus == 0){
                listener.onApiConnected(false);
            } else if (apiConnectedStatus == 1) {
                listener.onApiConnected(true);
            } else if (apiConnectedStatus == 2) {
                listener.onApiDisconnected();
            }
        }
    }

    @Override
    public void notifyPocId(String pocId,String pocIdName) {
        Intent intent = new Intent(ACTION_POC_ID);
        intent.putExtra("pocPackageName",mContext.getPackageName());
        intent.putExtra("pocId",pocId);
        intent.putExtra("pocIdName",pocIdName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setCallingContactName(String contactName, String contactNumber, int callType) {

        if (mManager.fullDuplexEventCount <= 0 && callType >= 10 && callType <= 11) {
            //NB不支持需要全双工call_type的申请
            callType = 8;//改为NB普通发呼
            android.util.Log.i("d", "no support full duplex call, call type change to individual call tx");
        }

        try {
            PocCallSrvApiEx pocCallSrvApiEx = mManager.pocCallSrvApiEx;
            if (pocCallSrvApiEx != null) {
                ((PocCallSrvProxy) pocCallSrvApiEx).setPocCallingContactName(contactName, contactNumber, callType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPocAllowedAcceptCall(int devicePriority) {

        if (!isPriorityAvailable(devicePriority) && devicePriority != 20) {
            LogUtil.e("the priority input only support 1 ,2 ,3 or 20");
            return false;
        } else {
            boolean allowed = false;
            int priority = getDevicePriority(devicePriority);
            try {
                CallSrvApi callSrvApi = mManager.callSrvApi;
                if (callSrvApi != null) {
                    allowed = ((DrmCallSrvProxy) callSrvApi).canAcceptCall(priority);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return allowed;
        }
    }

    @Override
    public boolean isPocAllowedInitiateCall(int devicePriority) {

        if (!isPriorityAvailable(devicePriority) && devicePriority != 20) {
            LogUtil.e("the priority input only support 1 ,2 ,3 or 20");
            return false;
        } else {
            boolean allowed = false;
            int priority = getDevicePriority(devicePriority);
            try {
                CallSrvApi callSrvApi = mManager.callSrvApi;
                if (callSrvApi != null) {
                    allowed = ((DrmCallSrvProxy) callSrvApi).canInitiateCall(priority);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return allowed;
        }
    }

    @Override
    public GroupBean isAllowedAcceptCallForGroupInfo(int devicePriority) {

        GroupBean groupBean = new GroupBean(false,"");

        if (!isPriorityAvailable(devicePriority) && devicePriority != 20) {
            LogUtil.e("the priority input only support 1 ,2 ,3 or 20");
            groupBean.setNum("");
            groupBean.setAllowed(false);
            return groupBean;
        } else {
            AllowanceResult allowanceResult = mManager.checkAllowance(getDevicePriority(devicePriority));

            String num = allowanceResult.num;
            boolean allowed = allowanceResult.allowed;

            groupBean.setNum(num);
            groupBean.setAllowed(allowed);
        }
        return groupBean;
    }

    @Override
    public GroupBean isAllowedInitiateCallForGroupInfo(int devicePriority) {

        GroupBean groupBean = new GroupBean(false,"");

        if (!isPriorityAvailable(devicePriority) && devicePriority != 20) {
            LogUtil.e("the priority input only support 1 ,2 ,3 or 20");
            groupBean.setNum("");
            groupBean.setAllowed(false);
            return groupBean;
        } else {
            AllowanceResult allowanceResult = mManager.checkAllowance(getDevicePriority(devicePriority));

            String num = allowanceResult.num;
            boolean allowed = allowanceResult.allowed;

            groupBean.setNum(num);
            groupBean.setAllowed(allowed);
        }
        return groupBean;
    }

    @Override
    public void notifyPocConnected() {
        mManager.setPocConnected(true);
    }

    @Override
    public void notifyPocDisconnected() {
        mManager.setPocConnected(false);
    }

    @Override
    public void notifyPocInfoToNb(String contactName, String mobiUserId, int userType) {
        LogUtil.d("notifyPocInfo contactName:" + contactName + ",contactId:" + mobiUserId + ",contactType:" + userType);

        if (mDspManager != null && mDspManager.getWBManager() != null) {
            byte[] contactNameBlock = contactName.getBytes(StandardCharsets.UTF_16BE);
            byte[] contactIdBlock = mobiUserId.getBytes(StandardCharsets.UTF_16BE);
            byte[] contactDataBlock = new byte[contactIdBlock.length + 1];//1个字节的userType + mobiUserId
            contactDataBlock[0] = (byte) userType;
            System.arraycopy(contactIdBlock, 0, contactDataBlock, 1, contactIdBlock.length);

            for (int i = 0; i < contactDataBlock.length; i++) {
                LogUtil.d("notifyPocInfo data:" + i + ", " + contactDataBlock[i]);
            }

            mDspManager.getWBManager().HRCPP_WB_Broadcast_POCContactInfo(2,contactNameBlock,contactDataBlock);
        }
    }

    @Override
    public void setDefaultContactName(String contactName) {
        try {
            CallSrvApi callSrvApi = mManager.callSrvApi;
            if (callSrvApi != null) {
                DrmCallSrvProxy proxy = (DrmCallSrvProxy) callSrvApi;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dream.callapi.IDrmCallSrvApi");
                    data.writeString(contactName);
                    proxy.remote.transact(51, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerTTalkAroundListener(TCallTalkAroundStatusListener listener) {

        if (listener != null) {

            mTCallTalkAroundStatusListeners.add(listener);
            if (1 == mDspManager.getDspType()) {//只在dsp类型1时注册t talk around监听
                mDspManager.getTftsbCallControlManager().registerListener(mTmoCallControlManagerListener);
            }
        }

    }

    @Override
    public void unRegisterTTalkAroundListener(TCallTalkAroundStatusListener listener) {

        if (listener != null) {

            mTCallTalkAroundStatusListeners.remove(listener);
        }

        if (mTCallTalkAroundStatusListeners.size() == 0) {
            if (1 == mDspManager.getDspType()) {
                mDspManager.getTftsbCallControlManager().unregisterListener(mTmoCallControlManagerListener);
            }
        }

    }


    @Override
    public void registerNBCallInfoListener(NBCallInfoListener listener){

        if (mDspManager.getDspType() == 0 && mDspManager.getEnsManager().getCurrentMode() == MODE_ENS_C) {
            mEnsCCallListeners.add(listener);
            mDspManager.getEnsConventionalManager().registerEnsConventionalManagerListener(mEnsCManagerListener, mContext.getMainLooper());
        }
    }

    @Override
    public void unRegisterNBCallInfoListener(NBCallInfoListener listener){

        if (mDspManager.getDspType() == 0 && mDspManager.getEnsManager().getCurrentMode() == MODE_ENS_C) {
            mEnsCCallListeners.remove(listener);
            if (mEnsCCallListeners.isEmpty()) {
                mDspManager.getEnsConventionalManager().unregisterListener(mEnsCManagerListener);
            }
        }
    }

    /**
     * Converts each ENS C status callback into an NBCallInfoBean for every registered listener;
     * analog events have no call type, e2ee or ids, so they pass -1 and nulls.
     */
    private EnsConventionalManager.EnsConventionalManagerListener mEnsCManagerListener = new EnsConventionalManager.EnsConventionalManagerListener() {

        public void HRCPP_ENS_C_Broadcast_AnalogCallStatus(final int process, final int source, final int accessMode, final int monitorMode) {
            LogUtil.d("HRCPP_ENS_C_Broadcast_AnalogCallStatus");
            for (NBCallInfoListener listener : mEnsCCallListeners){
                listener.onNBCallInfo(new NBCallInfoBean(process,source,-1,-1,0,null,null,null,null));
            }
        }

        // Unlike the analog call status, accessMode is passed in the fifth argument, the slot that
        // the digital status fills with operationType.
        public void HRCPP_ENS_C_Broadcast_AnalogEmergencyStatus(final int process, final int source, final int accessMode, final int operationMode) {
            LogUtil.d("HRCPP_ENS_C_Broadcast_AnalogEmergencyStatus");
            for (NBCallInfoListener listener : mEnsCCallListeners){
                listener.onNBCallInfo(new NBCallInfoBean(process,source,-1,-1,accessMode,null,null,null,null));
            }
        }

        public void HRCPP_ENS_C_Broadcast_CallStatus(DSEnsCCallStatus dsEnsCCallStatus) {
            LogUtil.d("HRCPP_ENS_C_Broadcast_CallStatus");
            for (NBCallInfoListener listener : mEnsCCallListeners){
                listener.onNBCallInfo(new NBCallInfoBean(dsEnsCCallStatus.process,dsEnsCCallStatus.source,dsEnsCCallStatus.callType,dsEnsCCallStatus.e2ee,dsEnsCCallStatus.operationType,dsEnsCCallStatus.targetID,dsEnsCCallStatus.senderID,dsEnsCCallStatus.targetAlias,dsEnsCCallStatus.senderAlias));
            }
        }
    };

    /**
     * Turns TETRA group call releases into talk-around status for each registered listener: status
     * 1 reports true with the GSSI as text, and any other status reports false with no GSSI.
     */
    private TftsbCallControlManager.TftsbCallControlManagerListener mTmoCallControlManagerListener = new TftsbCallControlManager.TftsbCallControlManagerListener() {
        @Override
        public void HRCPP_TETRA_T_Broadcast_GroupCallRelease(int status, int gssi) {
            super.HRCPP_TETRA_T_Broadcast_GroupCallRelease(status, gssi);
            LogUtil.d("HRCPP_TETRA_T_Broadcast_GroupCallRelease Status = " + status + " ,Gssi= " + gssi);

            for (TCallTalkAroundStatusListener listener : mTCallTalkAroundStatusListeners) {
                if (status == 1) {//接收
                    listener.onTCallTalkAroundStatus(true, gssi + "");
                } else {//gssi无效
                    listener.onTCallTalkAroundStatus(false, null);
                }
            }
        }
    };

}

/*
 * Bridges the platform ENS SMS manager to SDK callers for ENS_T text messages and short data, in
 * three ways. Send reports and received messages come back as broadcasts fired by pending intents,
 * and getEnsTSendReport and getEnsTReceiveMsg decode their extras. Short-data events go through
 * ensSMSManagerListener to a single SDK listener. Each sendEnsTMessage reply is caught by a
 * receiver that is registered on demand. Phone numbers and air-interface IDs are converted both
 * ways with DspDialRulesUtils. The send and register methods all go through mEnsSMSManager.
 */
package com.dream.api.manager.ens;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dsp.proxy.EnsSMSManagerListener;
import android.util.DspDialRulesUtils;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.bean.DSEnsShortData;
import com.dream.api.bean.DSEnsTMsgReport;
import com.dream.api.bean.DSEnsTReceiveMessage;
import com.dream.api.utils.LogUtil;
import com.dream.api.utils.SDKException;

/**
 * 功能描述：ENS_T管理类
 */
public class SmsTManagerImpl extends BaseManagerImpl implements SmsTManager {

    /**
     * Created by sendEnsTMessage and cleared by the receiver after its first reply, so a non-null
     * value means a reply is still awaited.
     */
    EnsTSendMessageReceiver mEnsTSendMessageReceiver = null;
    /**
     * Holds only the listener from the latest sendEnsTMessage call; an earlier listener still
     * waiting is replaced and never called.
     */
    SmsTListener.SendEnsTMessageListener mSendEnsTMessageListener = null;

    @Override
    public DSEnsTReceiveMessage getEnsTReceiveMsg(Intent intent) {
        // The intent must carry a "message" parcelable of the platform type; if it is missing, r
        // is null and the first field read throws. The fields are copied one by one into the SDK
        // bean.
        android.dsp.ensT.bean.DSEnsTReceiveMessage r = intent.getParcelableExtra("message");
        DSEnsTReceiveMessage message = new DSEnsTReceiveMessage();
        message.serialNum = r.serialNum;
        message.callType = r.callType;
        message.sourceID = r.sourceID;
        message.targetID = r.targetID;
        message.msgType = r.msgType;
        message.year = r.year;
        message.month = r.month;
        message.day = r.day;
        message.hour = r.hour;
        message.minute = r.minute;
        message.second = r.second;
        message.reserved = r.reserved;
        message.dataLen = r.dataLen;
        message.message = r.message;
        return message;
    }

    @Override
    public DSEnsTMsgReport getEnsTSendReport(Intent intent) {
        // Reads the "report" parcelable and passes its result, call type, source and target IDs,
        // message type and reserved value to the SDK constructor in that order.
        android.dsp.ens.bean.DSEnsTMsgReport r = intent.getParcelableExtra("report");
        DSEnsTMsgReport messageReport = new DSEnsTMsgReport(
                r.Result,
                r.CallType, r.SourceID, r.TargetID, r.MsgType, r.Reserved);
        return messageReport;
    }

    @Override
    public void initManager() {
        initEnsSMSManager();
    }

    @Override
    public void registerEnsTMessagePendingIntent() {
        // Both pending intents use request code 0 but different actions, so they stay separate.
        // FLAG_UPDATE_CURRENT makes repeated calls reuse and update an existing intent rather than
        // add another.
        PendingIntent sendResultPendingIntent = PendingIntent.getBroadcast(
                mContext, 0, new Intent("com.dream.action.ens_t_send_report_sdk"), PendingIntent.FLAG_UPDATE_CURRENT);
        mEnsSMSManager.registerEnsSMSManagerListener(4 * 2, sendResultPendingIntent);

        PendingIntent receivedMessagePendingIntent = PendingIntent.getBroadcast(
                mContext, 0, new Intent("com.dream.action.ens_t_rev_message_sdk"), PendingIntent.FLAG_UPDATE_CURRENT);
        mEnsSMSManager.registerEnsSMSManagerListener(2, receivedMessagePendingIntent);
    }

    @Override
    public void registerEnsTShortDataListener(SmsTListener.ShortDataListener mShortDataListener) {
        // Only one short-data listener is kept: registering again replaces the previous one, and a
        // null argument is ignored.
        if (mShortDataListener != null) {
            this.listener = mShortDataListener;
            mEnsSMSManager.registerEnsSMSManagerListener(ensSMSManagerListener);
        }
    }

    /**
     * Forwards platform callbacks to the single listener field; each callback runs the superclass
     * handler first and drops the event when no listener is set.
     */
    EnsSMSManagerListener ensSMSManagerListener = new EnsSMSManagerListener() {
        @Override
        public void solEnsTSendShortDataReply(int result) {
            super.solEnsTSendShortDataReply(result);
            if (listener != null)
                listener.sendEnsTShortDataReply(result);
        }

        @Override
        public void unsolEnsTReceivedShortData(android.dsp.ens.bean.DSEnsShortData message) {
            super.unsolEnsTReceivedShortData(message);
            if (listener != null) {
                //转换
                message.SrcID=Integer.parseInt(DspDialRulesUtils.airInterfaceID2PhoneNumber(mContext,message.SrcID + "", message.CallType));
                listener.receiveEnsTShortData(transferEnsSD(message));
            }
        }

        @Override
        public void unsolEnsTSendShortDataResult(android.dsp.ens.bean.DSEnsShortData message) {
            super.unsolEnsTSendShortDataResult(message);
            // Unlike received data, the send result is passed on without any ID conversion.
            if (listener != null)
                //转换
                listener.sendEnsTShortDataResult(transferEnsSD(message));
        }
    };

    @Override
    public void sendEnsTMessage(int serialNum, int callType, String targetID, int msgType, String Message, SmsTListener.SendEnsTMessageListener l) {
        try {
            // The reply receiver is registered once and reused until a reply arrives; onReceive
            // then unregisters it, so the next send registers a fresh one.
            if (mEnsTSendMessageReceiver == null) {
                mEnsTSendMessageReceiver = new EnsTSendMessageReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.dream.action.ens_t_send_message_reply");
                mContext.registerReceiver(mEnsTSendMessageReceiver, intentFilter);
            }
            // Set before sending so that a reply broadcast arriving right after the send finds
            // this listener.
            mSendEnsTMessageListener = l;
            // targetID is a phone-number string and is mapped to an air-interface ID for the call
            // type before it reaches the platform.
            int id=DspDialRulesUtils.phoneNumber2AirInterfaceID(mContext,targetID, callType);
            mEnsSMSManager.sendEnsTSendMessage(serialNum, callType, id, msgType, Message);
        } catch (Exception e) {
            LogUtil.printException(e);
            throw new SDKException("sendEnsTMessage: " + e.getMessage());
        }
    }

    @Override
    public void sendEnsTShortData(DSEnsShortData message) {
        // Overwrites TargetID in the caller's object with the air-interface ID, so after this call
        // the caller's bean no longer holds the phone number.
        message.TargetID=DspDialRulesUtils.phoneNumber2AirInterfaceID(mContext,message.TargetID + "", message.CallType);
        mEnsSMSManager.sendEnsTShortData(transferEnsSD(message));
    }

    /**
     * Single listener shared by the ensSMSManagerListener callbacks; null means their events are
     * dropped.
     */
    SmsTListener.ShortDataListener listener;

    @Override
    public void unRegisterEnsTShortDataListener(SmsTListener.ShortDataListener mShortDataListener) {
        // Any non-null argument clears the listener and detaches ensSMSManagerListener, whether or
        // not it is the listener that was registered.
        if (mShortDataListener != null) {
            this.listener = null;
            mEnsSMSManager.unregisterEnsSMSManagerListener(ensSMSManagerListener);
        }
    }

    /**
     * Static nested class that reaches the manager through an explicit reference instead of an
     * implicit outer instance.
     */
    static class EnsTSendMessageReceiver extends BroadcastReceiver {

        private final SmsTManagerImpl manager;

        EnsTSendMessageReceiver(SmsTManagerImpl manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply that arrives with no pending listener is ignored, and the receiver stays
            // registered.
            if (manager.mSendEnsTMessageListener != null) {
                // A missing "result" extra is reported to the listener as -1.
                int result = intent.getIntExtra("result", -1);
                manager.mSendEnsTMessageListener.onCallback(result);
                LogUtil.d("EnsTSendMessageReceiver-onReceive-callback listener");
                // Unregistering after the first callback means each registration serves exactly
                // one reply.
                if (manager.mEnsTSendMessageReceiver != null) {
                    manager.mContext.unregisterReceiver(manager.mEnsTSendMessageReceiver);
                    manager.mEnsTSendMessageReceiver = null;
                }
            }
        }
    }

}

/*
 * Implements ENS C messaging over mEnsSMSManager. Short data uses a single SDK listener field fed
 * by one platform listener, converting platform beans with transferEnsSD in both directions. Text
 * message results arrive in two ways: through broadcasts that the caller receives and passes to
 * the two parse methods, and through a one-shot BroadcastReceiver that sendEnsCMessage registers
 * to deliver the send reply to the last supplied callback. initManager calls the base-class
 * initEnsSMSManager.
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
import com.dream.api.bean.CInt5Pracel;
import com.dream.api.bean.DSEnsCReceiveMessage;
import com.dream.api.bean.DSEnsShortData;
import com.dream.api.utils.LogUtil;
import com.dream.api.utils.SDKException;

public class SmsCManagerImpl extends BaseManagerImpl implements SmsCManager{

    EnsCSendMessageReceiver mEnsCSendMessageReceiver = null;
    SmsCListener.EnsCSendMessageListener mSendEnsCMessageListener = null;

    /**
     * Only one short data listener is kept; a later registration replaces the earlier one, and all
     * three callbacks go to it.
     */
    SmsCListener.ShortDataListener listener ;


    /**
     * Created with the instance. Each callback calls the superclass, then forwards to listener
     * only if one is set, so events with no listener are dropped.
     */
    EnsSMSManagerListener ensSMSManagerListener = new EnsSMSManagerListener() {

        @Override
        public void solEnsCSendShortDataReply(int Result) {
            super.solEnsCSendShortDataReply(Result);
            if (listener != null) {
                listener.sendEnsCShortDataReply(Result);
            }
        }

        @Override
        public void unsolEnsCReceivedShortData(android.dsp.ens.bean.DSEnsShortData data) {
            super.unsolEnsCReceivedShortData(data);
            if (listener != null) {
                listener.receiveEnsCShortData(transferEnsSD(data));
            }

        }

        @Override
        public void unsolEnsCSendShortDataResult(android.dsp.ens.bean.DSEnsShortData data) {
            super.unsolEnsCSendShortDataResult(data);
            if (listener != null) {
                listener.sendEnsCShortDataResult(transferEnsSD(data));
            }
        }

    };

    @Override
    public DSEnsCReceiveMessage getEnsCReceiveMsg(Intent data) {
        // The platform bean is read from the "message" extra and copied field by field into the
        // SDK bean, in the constructor's argument order.
        android.dsp.ens.bean.DSEnsCReceiveMessage receiveMessage = data.getParcelableExtra(SmsCManager.ENS_C_REV_MESSAGE);
        DSEnsCReceiveMessage temp = new DSEnsCReceiveMessage(
                receiveMessage.serialNum,receiveMessage.callType,receiveMessage.sourceID,
                receiveMessage.targetID,receiveMessage.year,receiveMessage.month,receiveMessage.day,
                receiveMessage.hour,receiveMessage.second,receiveMessage.minute,receiveMessage.ChannelType,
                receiveMessage.msg
        );
        return temp;
    }

    @Override
    public CInt5Pracel getEnsCSendReport(Intent data) {
        // Copies the five integers of the platform report from the "report" extra into the SDK
        // CInt5Pracel, in order.
        android.dsp.bean.CInt5Pracel temp = data.getParcelableExtra(SmsCManager.ENS_C_SEND_REPORT);
        CInt5Pracel report = new CInt5Pracel(
                temp.mInt1,
                temp.mInt2,
                temp.mInt3,
                temp.mInt4,
                temp.mInt5
        );
        return  report;
    }

    @Override
    public void initManager() {
        initEnsSMSManager();
    }

    @Override
    public void registerEnsCMessagePendingIntent() {

        //注册发送短信结果
        Intent sendMessageReport = new Intent(ACTION_ENS_C_SEND_REPORT);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras,
        // so repeated calls do not pile up new ones.
        PendingIntent sendEntInt = PendingIntent.getBroadcast(mContext, 0, sendMessageReport,PendingIntent.FLAG_UPDATE_CURRENT);
        mEnsSMSManager.registerEnsSMSManagerListener(6, sendEntInt);

        //注册收到短信结果
        Intent receiveMessage = new Intent(ACTION_ENS_C_REV_MESSAGE);
        PendingIntent receiveEntInt = PendingIntent.getBroadcast(mContext, 0, receiveMessage,PendingIntent.FLAG_UPDATE_CURRENT);
        mEnsSMSManager.registerEnsSMSManagerListener(1, receiveEntInt);
    }

    @Override
    public void registerEnsCShortDataListener(SmsCListener.ShortDataListener ensCShortDataListener) {
        if (ensCShortDataListener != null) {
            listener = ensCShortDataListener;
            mEnsSMSManager.registerEnsSMSManagerListener(ensSMSManagerListener);
        }
    }

    @Override
    public void sendEnsCMessage(int msgType, int address_type, String address, String data, SmsCListener.EnsCSendMessageListener ensCSendMessageListener) {

        try {
            // The reply receiver is registered only when none is active. It unregisters itself
            // after the first reply, so each later send registers it again.
            if (mEnsCSendMessageReceiver == null) {
                mEnsCSendMessageReceiver = new EnsCSendMessageReceiver(this);
                IntentFilter ensOSendMessageFilter = new IntentFilter();
                ensOSendMessageFilter.addAction("com.dream.action.ens_c_send_message_reply");
                mContext.registerReceiver(mEnsCSendMessageReceiver, ensOSendMessageFilter);
            }

            // The callback is stored before sending; a second send issued before the reply arrives
            // overwrites it, and only the latest callback is notified.
            mSendEnsCMessageListener = ensCSendMessageListener;

            // The address is converted to an air interface ID, turned into a string, and parsed
            // back to int for the platform call; a result outside int range makes parseInt throw.
            address = DspDialRulesUtils.phoneNumber2AirInterfaceID(mContext, address, address_type)+"";


            mEnsSMSManager.sendEnsCSendMessage(msgType,address_type,Integer.parseInt(address), data);
        } catch (Exception e) {
            LogUtil.printException(e);
            throw new SDKException("sendEnsCMessage: " + e.getMessage());
        }
    }

    @Override
    public void sendEnsCShortData(DSEnsShortData data) {
        mEnsSMSManager.sendEnsCShortData(transferEnsSD(data));
    }

    @Override
    public void unRegisterEnsCShortDataListener(SmsCListener.ShortDataListener ensCShortDataListener) {
        if (ensCShortDataListener != null) {
            listener = null;
            mEnsSMSManager.unregisterEnsSMSManagerListener(ensSMSManagerListener);
        }
    }


    /**
     * A static nested class with an explicit manager reference; it reads and clears the manager's
     * fields directly.
     */
    static class EnsCSendMessageReceiver extends BroadcastReceiver {
        final SmsCManagerImpl manager ;
         EnsCSendMessageReceiver(SmsCManagerImpl manager) {
             this.manager = manager;
         }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (manager.mSendEnsCMessageListener != null) {
                // A reply without the "result" extra is reported as -1.
                int result = intent.getIntExtra("result", -1);
                manager.mSendEnsCMessageListener.onCallback(result);
                // Unregisters and clears the receiver only after a callback has run. If no
                // callback is set, the receiver stays registered.
                if (manager.mEnsCSendMessageReceiver != null) {
                    manager.mContext.unregisterReceiver(manager.mEnsCSendMessageReceiver);
                    manager.mEnsCSendMessageReceiver = null;
                }

            }


        }

    }


}

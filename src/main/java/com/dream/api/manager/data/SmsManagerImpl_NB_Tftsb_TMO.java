/*
 * Adapts SmsManagerImpl for TMO short data on the Tftsb T stack. initTftsbImpl registers two
 * broadcast PendingIntents with mTftsbSDSManager, one for send reports and one for received
 * messages, and the same actions are returned by getReportAction and getReceiveMsgAction.
 * analysisToMessage and analysisToReport turn those broadcasts into API beans by reading their
 * parcelable extras. getDescByResult maps numeric send results to text. sendSmsMessage checks an
 * outgoing SmsMessage, resolves its target ID into MCC, MNC and identity values, and hands the
 * message to the SDS manager.
 */
package com.dream.api.manager.data;

import android.app.PendingIntent;
import android.content.Intent;
import android.dsp.tftsb.bean.DuTftsbTReceiveSDS;
import android.dsp.tftsb.bean.DuTftsbTSendReport;

import com.dream.api.bean.SmsMessage;
import com.dream.api.bean.SmsSendReport;
import com.dream.api.utils.LogUtil;

import java.util.Map;

/**
 * Uses mContext, mTftsbSDSManager and mTftsbManager from SmsManagerImpl; mTftsbManager may be
 * null, and analysisToMessage checks for that.
 */
public class SmsManagerImpl_NB_Tftsb_TMO extends SmsManagerImpl {

    /**
     * Each action string is used twice: to build the PendingIntent registered in initTftsbImpl,
     * and as the value returned by getReportAction or getReceiveMsgAction, so both sides name the
     * same broadcast.
     */
    private final static String ACTION_TFTSB_T_SEND_REPORT = "com.dream.action.tftsb_t_send_report_sdk";
    private final static String ACTION_TFTSB_T_REV_SDS = "com.dream.action.tftsb_t_rev_sds_sdk";

    /**
     * Calling-party identity types compared in analysisToMessage; a message whose
     * callingPartIdentity equals any of these gets callType 0 without reading the local ISSI.
     */
    private final static int PROTOCAL_SNA = 2;
    private final static int PROTOCAL_PABX = 3;
    private final static int PROTOCAL_PSTN = 4;

    @Override
    public int getTftsbTShortDataPID() {
        // The application object is fetched from the SDS manager on every call; nothing is cached
        // here.
        return mTftsbSDSManager.tftsb_t_SDSApplication_t().ShortDataApplicationPID;
    }

    @Override
    public String getReplyAction() {
        // Unlike the report and receive actions, this reply action is a literal with no
        // PendingIntent registered for it in initTftsbImpl.
        return "com.dream.action.tftsb_t_send_sds_reply";
    }

    @Override
    public String getReportAction() {
        return ACTION_TFTSB_T_SEND_REPORT;
    }

    @Override
    public String getReceiveMsgAction() {
        return ACTION_TFTSB_T_REV_SDS;
    }

    @Override
    public void initTftsbImpl() {
        // Superclass setup runs before mTftsbSDSManager is used below.
        super.initTftsbImpl();
        Intent sendReport = new Intent(ACTION_TFTSB_T_SEND_REPORT);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras.
        // Both intents use request code 0, but their different actions keep them distinct.
        PendingIntent mSendReportIntent = PendingIntent.getBroadcast(mContext, 0, sendReport, PendingIntent.FLAG_UPDATE_CURRENT);
        // The send-report intent is bound under code 8, and the receive intent below under code 2.
        mTftsbSDSManager.registerTftsbSDSManagerListener(8, mSendReportIntent);
        Intent receiveReport = new Intent(ACTION_TFTSB_T_REV_SDS);
        PendingIntent mReceiveReportIntent = PendingIntent.getBroadcast(mContext, 0, receiveReport, PendingIntent.FLAG_UPDATE_CURRENT);
        mTftsbSDSManager.registerTftsbSDSManagerListener(2, mReceiveReportIntent);
    }

    @Override
    public SmsMessage analysisToMessage(Intent intent) {
        // Expects a DuTftsbTReceiveSDS under the "message" key; if it is absent, message is null
        // and the first field read throws NullPointerException.
        DuTftsbTReceiveSDS message = intent.getParcelableExtra("message");
        SmsMessage mMessage = new SmsMessage();
        // Fields are copied one to one with these exceptions: the calling and called SSIs become
        // decimal strings in sourceID and targetID, E2EEncryption becomes e2ee, aiService becomes
        // modeType, and dataLength becomes msgLength.
        mMessage.serialNum = message.serialNum;
        mMessage.year = message.year;
        mMessage.month = message.month;
        mMessage.day = message.day;
        mMessage.hour = message.hour;
        mMessage.minute = message.minute;
        mMessage.second = message.second;
        mMessage.e2ee = message.E2EEncryption;
        mMessage.sequenceNum = message.sequenceNum;
        mMessage.maxNumOfMessage = message.maxNumOfMessage;
        mMessage.modeType = message.aiService;
        mMessage.callingPartIdentity = message.callingPartIdentity;
        mMessage.sourceID = message.ssiCalling + "";
        mMessage.mccCalling = message.mccCalling;
        mMessage.mncCalling = message.mncCalling;
        mMessage.snaCalling = message.snaCalling;
        mMessage.externalSubscriberNumberCalling = message.externalSubscriberNumberCalling;
        mMessage.calledPartIdentity = message.calledPartIdentity;
        mMessage.targetID = message.ssiCalled + "";
        mMessage.mccCalled = message.mccCalled;
        mMessage.mncCalled = message.mncCalled;
        mMessage.snaCalled = message.snaCalled;
        mMessage.externalSubscriberNumberCalled = message.externalSubscriberNumberCalled;
        mMessage.msgLength = message.dataLength;
        mMessage.msg = message.data;
        // callType is 1 only when the caller is not an SNA, PABX or PSTN identity, mTftsbManager
        // exists, and ssiCalled differs from getTftsbISSI. Example: callingPartIdentity 1 with
        // local ISSI 1001 gives 1 for ssiCalled 2002 and 0 for ssiCalled 1001.
        int mcallType = 0;
        if (message.callingPartIdentity == PROTOCAL_PABX || message.callingPartIdentity == PROTOCAL_PSTN || message.callingPartIdentity == PROTOCAL_SNA) {
            mcallType = 0;
        } else if (mTftsbManager == null) {
            mcallType = 0;
        } else {
            int localServiceId = mTftsbManager.getTftsbISSI();
            if (message.ssiCalled != localServiceId) {
                mcallType = 1;
            } else {
                mcallType = 0;
            }
        }
        mMessage.callType = mcallType;
        return mMessage;
    }

    @Override
    public SmsSendReport analysisToReport(Intent intent) {
        // Expects a DuTftsbTSendReport under the "report" key; its four fields go to SmsSendReport
        // in constructor order.
        DuTftsbTSendReport report = intent.getParcelableExtra("report");
        SmsSendReport mSmsSendReport = new SmsSendReport(report.sdsReport, report.sdsInstance, report.localDeliverStatus, report.E2E);
        return mSmsSendReport;
    }

    @Override
    public String getDescByResult(int result) {
        String value;

        // Known codes are 0 to 21, 51, 101 to 106 and 151 to 153; any other value, including a
        // negative one, yields an empty string. Example: 7 gives "NETWORK_ERROR_SENDING_LATER",
        // and 22 gives "".
        switch (result) {
            case 0:
                value = "LOCAL_SENDING_SUCCESS";
                break;
            case 1:
                value = "LOCAL_SENDING_FAILURE";
                break;
            case 2:
                value = "LOCAL_MESSAGE_CONTENT_TOO_LONG";
                break;
            case 3:
                value = "LOCAL_MESSAGE_PROCESS_BUSY";
                break;
            case 4:
                value = "DESTINATION_RECEIVING_SUCCESS";
                break;
            case 5:
                value = "DESTINATION_CONSUMING_SUCCESS";
                break;
            case 6:
                value = "MESSAGE_FORWARDED";
                break;
            case 7:
                value = "NETWORK_ERROR_SENDING_LATER";
                break;
            case 8:
                value = "NETWORK_SENDING_FAILURE";
                break;
            case 9:
                value = "MESSAGE_CONTENT_TOO_LONG";
                break;
            case 10:
                value = "INVALID_NUMBER";
                break;
            case 11:
                value = "DESTINATION_NOT_REACHABLE";
                break;
            case 12:
                value = "NETWORK_SERVICE_NOT_SUPPORTED";
                break;
            case 13:
                value = "DESTINATION_SERVICE_NOT_SUPPORTED";
                break;
            case 14:
                value = "DESTINATION_PI_NOT_SUPPORTED";
                break;
            case 15:
                value = "DESTINATION_CODE_NOT_SUPPORTED";
                break;
            case 16:
                value = "DESTINATION_MEMORY_FULL";
                break;
            case 17:
                value = "DESTINATION_MEMORY_AVALIABLE";
                break;
            case 18:
                value = "DESTINATION_ERROR_MESSAGE_DISCARDED";
                break;
            case 19:
                value = "IOAPI_UNCERTAIN";
                break;
            case 20:
                value = "IOAPI_RESERVED";
                break;
            case 21:
                value = "SWMI_RECEIED";
                break;
            case 101:
                value = "Not registered";
                break;
            case 102:
                value = "NB Network Closed";
                break;
            case 103:
                value = "Radio disabled";
                break;
            case 104:
                value = "Service Denied";
                break;
            case 105:
                value = "TXI Transmit Inhibit";
                break;
            case 106:
                value = "Low Battery";
                break;

            case 51:
                value = "Forbid send sms";
                break;
            case 151:
                value = "GSDM Service Constrained";
                break;
            case 152:
                value = "RUA not logged in";
                break;
            case 153:
                value = "Network report timeout";
                break;
            default:
                value = "";
        }
        return value;
    }

    @Override
    public void sendSmsMessage(SmsMessage mSms) {
        // When checkoutData rejects the message, nothing is sent.
        if (!checkoutData(mSms)) {
            return;
        }
        // Each of the keys mcc, mnc, dest and calledIdType must hold a decimal integer string;
        // otherwise an exception escapes before anything is sent.
        Map<String, String> mccmnc = handleMccMnc(mSms.targetID);
        int mcc = Integer.parseInt(requireNonNull(mccmnc.get("mcc")));
        int mnc = Integer.parseInt(requireNonNull(mccmnc.get("mnc")));
        // The "dest" value is stored as callingPartIdentity and passed after mcc and mnc;
        // calledIdType goes in the fourth argument position.
        int callingPartIdentity = Integer.parseInt(requireNonNull(mccmnc.get("dest")));
        int calledPartIdentity = Integer.parseInt(requireNonNull(mccmnc.get("calledIdType")));
        LogUtil.d("TMO, mcc:" + mcc + ", mnc:" + mnc + ", dest:" + callingPartIdentity);
        // The two calls differ only in the seventh argument, which is true only when
        // isTftsbTmoE2ee returns 1 for callIdType; the fixed 12, the two zeros and the empty
        // string are the same in both.
        if (isTftsbTmoE2ee(mSms.callIdType) == 1) {
            mTftsbSDSManager.setTftsbTSDSMessage(mSms.requestID, 12, mSms.callType, calledPartIdentity, 0, 0, true, mcc, mnc, callingPartIdentity, "", mSms.msg);
        } else {
            mTftsbSDSManager.setTftsbTSDSMessage(mSms.requestID, 12, mSms.callType, calledPartIdentity, 0, 0, false, mcc, mnc, callingPartIdentity, "", mSms.msg);
        }
    }
}

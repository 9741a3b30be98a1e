/*
 * Base for SMS managers. The constructor registers two broadcast receivers on mContext for actions
 * each subclass defines. Reply and report intents become MessageSendListener callbacks.
 * Received-message intents are parsed by the subclass and broadcast again to this app's own
 * package with action "com.dream.action.receive_message". initEnsImpl or initTftsbImpl picks the
 * extra key used to read request IDs from reply intents.
 */
package com.dream.api.manager.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dream.api.bean.SmsMessage;
import com.dream.api.bean.SmsSendReport;
import com.dream.api.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 短信服务实现类
 */
abstract class SmsManagerImpl extends BaseDataManager implements SmsManager {
    private static final String REQUEST_ID_KEY_ENS = "requestID";
    private static final String REQUEST_ID_KEY_TFTSB = "resultid";

    static final String SEND_REPORT = "report";
    /**
     * Set by initEnsImpl or initTftsbImpl; reply intents are read using this key.
     */
    String requestIdKey;

    List messageSendListenerList;

    /**
     * The receivers are registered here, so mContext must already be set by the superclass
     * constructor. The abstract action getters run before subclass field initializers, so they
     * must not rely on subclass instance fields.
     */
    public SmsManagerImpl() {
        messageSendListenerList = new CopyOnWriteArrayList<>();
        initReplyReceiver();
        initMsgReceiver();
    }

    private void initReplyReceiver() {
        SendMessageReceiver sendMessageReceiver = new SendMessageReceiver(this);
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction(getReplyAction());
        sendFilter.addAction(getReportAction());
        mContext.registerReceiver(sendMessageReceiver, sendFilter);
    }

    private void initMsgReceiver() {
        MessageReceiver messageReceiver = new MessageReceiver(this);
        IntentFilter receiveFilter = new IntentFilter();
        receiveFilter.addAction(getReceiveMsgAction());
        mContext.registerReceiver(messageReceiver, receiveFilter);
    }

    @Override
    public void addMessageSendListener(MessageSendListener messageSendListener) {
        messageSendListenerList.add(messageSendListener);
    }

    @Override
    public void removeMessageSendListener(MessageSendListener messageSendListener) {
        messageSendListenerList.remove(messageSendListener);
    }

    @Override
    public void initEnsImpl() {
        requestIdKey = REQUEST_ID_KEY_ENS;
    }

    @Override
    public void initTftsbImpl() {
        requestIdKey = REQUEST_ID_KEY_TFTSB;
    }

    /**
     * The base returns 0.
     */
    @Override
    public int getTftsbTShortDataPID() {
        return 0;
    }

    @Override
    public int getTftsbSDSType() {
        return mTftsbSDSManager.getTftsbSDSType();
    }

    public abstract String getReportAction();

    public abstract String getReplyAction();

    public abstract String getReceiveMsgAction();

    // 校验入参合法性
    public boolean checkoutData(SmsMessage smsMessage) {
        // An empty or null msg fails, and callType must be 0 or 1. On failure, every listener gets
        // onMessageSendReply with the request ID (0 if the message is null) and code 32768.
        boolean result = true;
        if (smsMessage == null || TextUtils.isEmpty(smsMessage.msg)) {
            result = false;
            LogUtil.e("your inputted data is null");
        } else if (smsMessage.callType != 0
                && smsMessage.callType != 1) {
            result = false;
            LogUtil.e("callType must inputted 0 or 1 ");
        }
        if (!result) {
            for (MessageSendListener messageSendListener : (List<MessageSendListener>) messageSendListenerList) {
                messageSendListener.onMessageSendReply(smsMessage == null ? 0 : smsMessage.requestID, 32768);
            }
        }
        return result;
    }


    class SendMessageReceiver extends BroadcastReceiver {
        final SmsManagerImpl manager;

        SendMessageReceiver(SmsManagerImpl manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(manager.getReplyAction())) {
                // A missing extra gives -1 for both the result and the request ID.
                int result = intent.getIntExtra("result", -1);
                int requestId = intent.getIntExtra(manager.requestIdKey, -1);
                for (MessageSendListener messageSendListener : (List<MessageSendListener>) manager.messageSendListenerList) {
                    messageSendListener.onMessageSendReply(requestId, result);
                }
            }
            // This check is separate from the reply check, so if both actions were the same
            // string, one intent would fire both kinds of callback.
            if (action.equals(manager.getReportAction())) {
                SmsSendReport report = manager.analysisToReport(intent);
                LogUtil.d(report.toString());
                for (MessageSendListener messageSendListener : (List<MessageSendListener>) manager.messageSendListenerList) {
                    int result = report.result;
                    // The description text for each result code comes from the subclass.
                    messageSendListener.onMessageSendReport(result, manager.getDescByResult(result));
                }

            }
        }
    }


    class MessageReceiver extends BroadcastReceiver {
        final SmsManagerImpl manager;

        MessageReceiver(SmsManagerImpl manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(manager.getReceiveMsgAction())) {
                SmsMessage smsMessage = manager.analysisToMessage(intent);
                Intent intentToService = new Intent();
                intentToService.putExtra("message", smsMessage);
                intentToService.setAction("com.dream.action.receive_message");
                // Setting the package keeps this broadcast inside this app.
                intentToService.setPackage(manager.mContext.getPackageName());
                manager.mContext.sendBroadcast(intentToService);
            }
        }
    }

    public abstract SmsMessage analysisToMessage(Intent intent);

    public abstract SmsSendReport analysisToReport(Intent intent);

    public abstract String getDescByResult(int result);


    /**
     * Throws NullPointerException with no message for null; otherwise returns obj unchanged.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}

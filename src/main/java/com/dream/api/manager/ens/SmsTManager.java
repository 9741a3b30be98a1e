/*
 * API for ENS T short data and text messages. Short data goes through listeners, while message
 * reception and send reports arrive as broadcasts that callers pass back to the two parse methods.
 */
package com.dream.api.manager.ens;

import android.content.Intent;

import com.dream.api.bean.DSEnsShortData;
import com.dream.api.bean.DSEnsTMsgReport;
import com.dream.api.bean.DSEnsTReceiveMessage;

public interface SmsTManager {


    /**
     * Actions of the broadcasts that registerEnsTMessagePendingIntent asks the platform to send
     * for send reports and received messages.
     */
    String ACTION_ENS_T_SEND_REPORT = "com.dream.action.ens_t_send_report_sdk";
    String ACTION_ENS_T_REV_MESSAGE = "com.dream.action.ens_t_rev_message_sdk";

    /**
     * Extra keys under which those broadcasts carry their payloads, read by getEnsTReceiveMsg and
     * getEnsTSendReport.
     */
    String ENS_T_REV_MESSAGE = "message";
    String ENS_T_SEND_REPORT = "report";

    /**
     * 注册短数据消息接收
     * @param ensTShortDataListener
     */
    void registerEnsTShortDataListener(SmsTListener.ShortDataListener ensTShortDataListener);


    /**
     * 发送短数据
     * @param data
     */
    void sendEnsTShortData(DSEnsShortData data);

    /**
     * 取消短数据消息接收
     * @param ensTShortDataListener
     */
    void unRegisterEnsTShortDataListener(SmsTListener.ShortDataListener ensTShortDataListener);



    /**
     * 注册ens t 相关消息的广播
     */
    void registerEnsTMessagePendingIntent();


    /**
     * 发送ens t 短信
     */
    void sendEnsTMessage(int serialNum ,int callType,String targetID,int msgType ,String Message, SmsTListener.SendEnsTMessageListener sendEnsTMessageListener);


    /**
     * 解析收到的短信
     */
    DSEnsTReceiveMessage getEnsTReceiveMsg(Intent data);

    /**
     * 解析发送ens t短信的发送结果
     */
    DSEnsTMsgReport getEnsTSendReport(Intent data);
}

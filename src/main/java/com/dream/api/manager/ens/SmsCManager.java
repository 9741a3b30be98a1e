/*
 * API for ENS C short data and text messages. Short data goes through listeners, while messages go
 * through broadcasts that are later parsed from an Intent.
 */
package com.dream.api.manager.ens;

import android.content.Intent;

import com.dream.api.bean.CInt5Pracel;
import com.dream.api.bean.DSEnsCReceiveMessage;
import com.dream.api.bean.DSEnsShortData;

public interface SmsCManager {

    /**
     * Actions of the broadcasts that registerEnsCMessagePendingIntent asks the platform to send,
     * for send reports and for received messages.
     */
    String ACTION_ENS_C_SEND_REPORT = "com.dream.action.ens_c_send_report_sdk";
    String ACTION_ENS_C_REV_MESSAGE = "com.dream.action.ens_c_rev_message_sdk";

    /**
     * Extra keys inside those broadcasts; getEnsCReceiveMsg and getEnsCSendReport read their
     * Parcelable payloads from these keys.
     */
    String ENS_C_REV_MESSAGE = "message";
    String ENS_C_SEND_REPORT = "report";

    /**
     * 注册短数据消息接收
     * @param ensCShortDataListener
     */
    void registerEnsCShortDataListener(SmsCListener.ShortDataListener ensCShortDataListener);


    /**
     * 发送短数据
     * @param data
     */
    void sendEnsCShortData(DSEnsShortData data);

    /**
     * 取消短数据消息接收
     * @param ensCShortDataListener
     */
    void unRegisterEnsCShortDataListener(SmsCListener.ShortDataListener ensCShortDataListener);



    /**
     * 注册ens c 相关消息的广播
     */
    void registerEnsCMessagePendingIntent();


    /**
     * 发送ens c 短信
     */
    void sendEnsCMessage(int msgType,int address_type,String address,String data, SmsCListener.EnsCSendMessageListener ensCSendMessageListener);


    /**
     * 解析收到的短信
     */
    DSEnsCReceiveMessage getEnsCReceiveMsg(Intent data);

    /**
     * 解析发送ens c短信的发送结果
     */
    CInt5Pracel getEnsCSendReport(Intent data);



}

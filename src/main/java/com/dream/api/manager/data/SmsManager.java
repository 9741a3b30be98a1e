package com.dream.api.manager.data;

import com.dream.api.bean.SmsMessage;

/**
 * Sends NB text messages and reports replies and delivery reports to MessageSendListener.
 */
public interface SmsManager {

    void addMessageSendListener(MessageSendListener messageSendListener);

    void removeMessageSendListener(MessageSendListener messageSendListener);

    int getTftsbTShortDataPID();

    int getTftsbSDSType();

    void sendSmsMessage(SmsMessage smsMessage);
}

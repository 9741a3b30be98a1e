/*
 * Carries the result of sending a short message in one of two shapes, chosen by constructor:
 * routing details (call type, source and target ids, reserved, message type) or status details
 * (message status, delivery status, e2ee). Fields the chosen constructor does not set keep their
 * defaults of 0 or null, and toString prints every field either way.
 */
package com.dream.api.bean;

public class SmsSendReport {
    public int result;
    public int callType;
    public String sourceId;
    public String targetId;
    public int reserved;
    public int msgType;
    public int messageStatus;
    public int deliveryStatus;
    public int e2ee;

    public SmsSendReport(int result, int callType, String sourceId, String targetId, int reserved, int msgType) {
        this.result = result;
        this.callType = callType;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.reserved = reserved;
        this.msgType = msgType;
    }

    public SmsSendReport(int result, int messageStatus, int deliveryStatus, int e2ee) {
        this.result = result;
        this.messageStatus = messageStatus;
        this.deliveryStatus = deliveryStatus;
        this.e2ee = e2ee;
    }

    @Override
    public String toString() {
        return "SmsSendReport{result=" + this.result + ", callType=" + this.callType + ", sourceId='" + this.sourceId + '\'' + ", targetId='" + this.targetId + '\'' + ", reserved=" + this.reserved + ", msgType=" + this.msgType + ", messageStatus=" + this.messageStatus + ", deliveryStatus=" + this.deliveryStatus + ", e2ee=" + this.e2ee + '}';
    }
}

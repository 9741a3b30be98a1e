package com.dream.api.bean;

/**
 * One ENS-C call status report handed to NBCallInfoListener.
 */
public class NBCallInfoBean {
    public int process;
    public int source;
    public int callType;
    public int e2ee;
    public int operationType;
    public String targetID;
    public String senderID;
    public String targetAlias;
    public String senderAlias;

    public NBCallInfoBean(int process, int source, int callType, int e2ee, int operationType,
                          String targetID, String senderID, String targetAlias, String senderAlias) {
        this.process = process;
        this.source = source;
        this.callType = callType;
        this.e2ee = e2ee;
        this.operationType = operationType;
        this.targetID = targetID;
        this.senderID = senderID;
        this.targetAlias = targetAlias;
        this.senderAlias = senderAlias;
    }
}

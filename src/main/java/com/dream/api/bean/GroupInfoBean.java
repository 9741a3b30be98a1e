package com.dream.api.bean;

/**
 * A talk group: list index, MCC, MNC, GSSI and name.
 */
public class GroupInfoBean {
    public int index;
    public String mcc;
    public String mnc;
    public String gssi;
    public String name;

    public GroupInfoBean(int index, String mcc, String mnc, String gssi, String name) {
        this.index = index;
        this.mcc = mcc;
        this.mnc = mnc;
        this.gssi = gssi;
        this.name = name;
    }
}

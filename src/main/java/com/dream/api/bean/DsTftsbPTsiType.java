package com.dream.api.bean;

/**
 * SDK copy of one TSI entry (type, MCC, MNC, SSI).
 */
public class DsTftsbPTsiType {
    public int type;
    public int Mcc;
    public int Mnc;
    public int Ssi;

    public DsTftsbPTsiType(int type, int Mcc, int Mnc, int Ssi) {
        this.type = type;
        this.Mcc = Mcc;
        this.Mnc = Mnc;
        this.Ssi = Ssi;
    }
}

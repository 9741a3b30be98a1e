/*
 * Holds one short-data message: addressing ints (call type, called id type, ssi, mcc, mnc, sna), a
 * payload byte array with its tlUsed value and esn, delivery and storage options, a second
 * forwarding address, and a sub id. Objects are built in one of two ways: empty and then filled
 * through setters, or through the ten-argument constructor, which passes to the twenty-argument
 * one with every delivery, storage and forwarding value zeroed. Getters and setters are plain
 * field reads and writes with no validation, so any int and any null reference is accepted and
 * returned unchanged.
 */
package com.dream.api.bean;

public class TftsbTShortData {
    /**
     * Read and written by getSubId and setSubId despite the different capitalization; both
     * argument constructors fill it from their subId parameter.
     */
    private int SubID;
    private int callType;
    private int calledIdType;
    private int deliveryReportRequest;
    private String esn;
    /**
     * Stored by reference: the constructors and setData keep the caller's array, so changes the
     * caller later makes to it show through getData.
     */
    private byte[] data;
    /**
     * This and the other forward fields are set only by the full constructor or their setters; the
     * short constructor gives them 0, and gives forwardESN null.
     */
    private int forwardAddressType;
    private int forwardMcc;
    private int forwardMnc;
    private String forwardESN;
    private int forwardSNA;
    private int forwardSsi;
    private int mcc;
    private int mnc;
    private int serviceSelection;
    private int sna;
    private int ssi;
    private int storageForwardControl;
    private int tlUsed;
    private int validityPeriod;

    /**
     * Leaves every int at 0 and data, esn and forwardESN null until setters are called.
     */
    public TftsbTShortData() {
    }

    public int getCallType() {
        return this.callType;
    }

    public int getCalledIdType() {
        return this.calledIdType;
    }

    public int getSsi() {
        return this.ssi;
    }

    public int getMcc() {
        return this.mcc;
    }

    public int getMnc() {
        return this.mnc;
    }

    public int getSna() {
        return this.sna;
    }

    public int getTlUsed() {
        return this.tlUsed;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getEsn() {
        return this.esn;
    }

    public int getDeliveryReportRequest() {
        return this.deliveryReportRequest;
    }

    public int getServiceSelection() {
        return this.serviceSelection;
    }

    public int getStorageForwardControl() {
        return this.storageForwardControl;
    }

    public int getValidityPeriod() {
        return this.validityPeriod;
    }

    public int getForwardAddressType() {
        return this.forwardAddressType;
    }

    public int getForwardSNA() {
        return this.forwardSNA;
    }

    public int getForwardSsi() {
        return this.forwardSsi;
    }

    public int getForwardMcc() {
        return this.forwardMcc;
    }

    public int getForwardMnc() {
        return this.forwardMnc;
    }

    public String getForwardESN() {
        return this.forwardESN;
    }

    public int getSubId() {
        return this.SubID;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCalledIdType(int calledIdType) {
        this.calledIdType = calledIdType;
    }

    public void setSsi(int ssi) {
        this.ssi = ssi;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setSna(int sna) {
        this.sna = sna;
    }

    public void setTlUsed(int tlUsed) {
        this.tlUsed = tlUsed;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public void setDeliveryReportRequest(int deliveryReportRequest) {
        this.deliveryReportRequest = deliveryReportRequest;
    }

    public void setServiceSelection(int serviceSelection) {
        this.serviceSelection = serviceSelection;
    }

    public void setStorageForwardControl(int storageForwardControl) {
        this.storageForwardControl = storageForwardControl;
    }

    public void setValidityPeriod(int validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public void setForwardAddressType(int forwardAddressType) {
        this.forwardAddressType = forwardAddressType;
    }

    public void setForwardSNA(int forwardSNA) {
        this.forwardSNA = forwardSNA;
    }

    public void setForwardSsi(int forwardSsi) {
        this.forwardSsi = forwardSsi;
    }

    public void setForwardMcc(int forwardMcc) {
        this.forwardMcc = forwardMcc;
    }

    public void setForwardMnc(int forwardMnc) {
        this.forwardMnc = forwardMnc;
    }

    public void setForwardESN(String forwardESN) {
        this.forwardESN = forwardESN;
    }

    public void setSubId(int subId) {
        this.SubID = subId;
    }

    /**
     * Passes to the full constructor in a different order: tlUsed moves before data, esn follows
     * data and subId goes last, while the nine delivery, storage and forwarding ints get 0 and
     * forwardESN gets null. Example: (1, 2, 10, 20, 30, 5, 7, 3, "e", bytes) gives ssi 10, mcc 20,
     * mnc 30, sna 5, subId 7, tlUsed 3 and validityPeriod 0.
     */
    public TftsbTShortData(int callType, int calledIdType, int ssi, int mcc, int mnc, int sna, int subId, int tlUsed, String esn, byte[] data) {
        this(callType, calledIdType, ssi, mcc, mnc, sna, tlUsed, data, esn, 0, 0, 0, 0, 0, 0, 0, 0, 0, (String) null, subId);
    }

    /**
     * Copies each argument into its field without checks. Callers must follow this parameter
     * order, which differs from both the field order and the short constructor's order; adjacent
     * int parameters can be swapped without any error.
     */
    public TftsbTShortData(int callType2, int calledIdType2, int ssi2, int mcc2, int mnc2, int sna2, int tlUsed2, byte[] data2, String esn2, int deliveryReportRequest2, int serviceSelection2, int storageForwardControl2, int validityPeriod2, int forwardAddressType2, int forwardSNA2, int forwardSsi2, int forwardMcc2, int forwardMnc2, String forwardESN2, int subId) {
        this.callType = callType2;
        this.calledIdType = calledIdType2;
        this.ssi = ssi2;
        this.mcc = mcc2;
        this.mnc = mnc2;
        this.sna = sna2;
        this.tlUsed = tlUsed2;
        this.data = data2;
        this.esn = esn2;
        this.deliveryReportRequest = deliveryReportRequest2;
        this.serviceSelection = serviceSelection2;
        this.storageForwardControl = storageForwardControl2;
        this.validityPeriod = validityPeriod2;
        this.forwardAddressType = forwardAddressType2;
        this.forwardSNA = forwardSNA2;
        this.forwardSsi = forwardSsi2;
        this.forwardMcc = forwardMcc2;
        this.forwardMnc = forwardMnc2;
        this.forwardESN = forwardESN2;
        this.SubID = subId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TftsbTShortData [callType=");
        builder.append(this.callType);
        builder.append(", calledIdType=");
        builder.append(this.calledIdType);
        builder.append(", ssi=");
        builder.append(this.ssi);
        builder.append(", sna=");
        builder.append(this.sna);
        builder.append(", tlUsed=");
        builder.append(this.tlUsed);
        builder.append(", data=");
        builder.append( this.data);
        builder.append(", esn=");
        builder.append(this.esn);
        builder.append(", deliveryReportRequest=");
        builder.append(this.deliveryReportRequest);
        builder.append(", serviceSelection=");
        builder.append(this.serviceSelection);
        builder.append(", storageForwardControl=");
        builder.append(this.storageForwardControl);
        builder.append(", validityPeriod=");
        builder.append(this.validityPeriod);
        builder.append(", forwardAddressType=");
        builder.append(this.forwardAddressType);
        builder.append(", forwardSNA=");
        builder.append(this.forwardSNA);
        builder.append(", forwardSsi=");
        builder.append(this.forwardSsi);
        builder.append(", forwardMcc=");
        builder.append(this.forwardMcc);
        builder.append(", forwardMnc=");
        builder.append(this.forwardMnc);
        builder.append(", forwardESN=");
        builder.append(this.forwardESN);
        builder.append("]");
        return builder.toString();
    }
}

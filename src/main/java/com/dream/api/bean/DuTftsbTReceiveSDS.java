/*
 * A parcelable record of one received message: timestamp, packet sequence, service type, calling
 * and called party addressing, and an optional text payload. writeToParcel and the Parcel
 * constructor must stay in lockstep. Both handle the twelve header ints first, then, for each
 * party, its identity type followed by only the fields that type selects, then dataLength and the
 * text only when that length is positive. toString applies the same selection, so it shows exactly
 * the fields that travel. CREATOR rebuilds instances through the package-private Parcel
 * constructor.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DuTftsbTReceiveSDS implements Parcelable {
    /**
     serialNum 消息数据流水号
     year 年
     month 月
     day 日
     hour 小时
     minute 分钟
     second 秒
     reserve 保留位
     E2EEncryption E2E加密位
     sequenceNum 分包序列号
     maxNumOfMessage 总包数
     aiService AI服务类型
     callingPartIdentity 主叫类型
     snaCalling 主叫SNA
     mccCalling MCC
     mncCalling MNC
     ssiCalling SSI
     calledPartIdentity 被叫类型
     snaCalled 被叫SNA
     mccCalled MCC
     mncCalled MNC
     ssiCalled SSI
     dataLength 消息数据长度
     * */
    public static final int AISERVICE_13 = 13;

    /**
     * Android uses this to rebuild instances on the receiving side; createFromParcel hands the
     * parcel to the constructor, which consumes it in write order.
     */
    public static final Creator<DuTftsbTReceiveSDS> CREATOR = new Creator<DuTftsbTReceiveSDS>() {
        @Override
        public DuTftsbTReceiveSDS createFromParcel(Parcel in) {
            return new DuTftsbTReceiveSDS(in);
        }

        @Override
        public DuTftsbTReceiveSDS[] newArray(int size) {
            return new DuTftsbTReceiveSDS[size];
        }
    };

    /**
     * Every field is public and mutable, and unset ints stay 0, so a value of 0 cannot be told
     * apart from "never filled".
     */
    public int serialNum = 0;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int reserve;
    public int E2EEncryption;
    public int sequenceNum;
    public int maxNumOfMessage;
    public int aiService;
    public int callingPartIdentity;     //主叫类型：0为ssiCalling，1为mccCalling/mncCalling/ssiCalling，2为snaCalling，3、4为外部号码
    public int snaCalling;
    public int mccCalling;
    public int mncCalling;
    public int ssiCalling;
    public int calledPartIdentity;      //被叫类型：0为ssiCalled，1为mccCalled/mncCalled/ssiCalled，2为snaCalled，3、4为外部号码
    public int snaCalled;
    public int mccCalled;
    public int mncCalled;
    public int ssiCalled;
    public int dataLength;
    /**
     * Stays null after unparcelling whenever dataLength is 0 or negative, because the text is only
     * read for a positive length.
     */
    public String data;
    /**
     * Both external numbers start as empty strings. They are replaced only when the matching
     * identity is 3 or 4, so for other identities they stay "".
     */
    public String externalSubscriberNumberCalling = "";
    public String externalSubscriberNumberCalled = "";

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("serialNum").append(":").append(serialNum).append(" ")
                .append("year").append(":").append(year).append(" ")
                .append("month").append(":").append(month).append(" ")
                .append("day").append(":").append(day).append(" ")
                .append("hour").append(":").append(hour).append(" ")
                .append("minute").append(":").append(minute).append(" ")
                .append("second").append(":").append(second).append(" ")
                .append("reserve").append(":").append(reserve).append(" ")
                .append("E2EEncryption").append(":").append(E2EEncryption).append(" ")
                .append("sequenceNum").append(":").append(sequenceNum).append(" ")
                .append("maxNumOfMessage").append(":").append(maxNumOfMessage).append(" ")
                .append("aiService").append(":").append(aiService).append(" ")
                .append("callingPartIdentity").append(":").append(callingPartIdentity).append(" ");

        // An identity outside 0..4 matches no case and prints no address fields; for example, 5
        // yields only "callingPartIdentity:5 ".
        switch (callingPartIdentity) {
            case 0:
                stringBuffer.append("ssiCalling").append(":").append(ssiCalling).append(" ");
                break;
            case 1:
                stringBuffer.append("mccCalling").append(":").append(mccCalling).append(" ")
                        .append("mncCalling").append(":").append(mncCalling).append(" ")
                        .append("ssiCalling").append(":").append(ssiCalling).append(" ");
                break;
            case 2:
                stringBuffer.append("snaCalling").append(":").append(snaCalling).append(" ");
                break;
            case 3:
            case 4:
                stringBuffer.append("externalSubscriberNumberCalling").append(":").append(externalSubscriberNumberCalling).append(" ");
                break;
        }
        stringBuffer.append("calledPartIdentity").append(":").append(calledPartIdentity).append(" ");
        switch (calledPartIdentity) {
            case 0:
                stringBuffer.append("ssiCalled").append(":").append(ssiCalled).append(" ");
                break;
            case 1:
                stringBuffer.append("mccCalled").append(":").append(mccCalled).append(" ")
                        .append("mncCalled").append(":").append(mncCalled).append(" ")
                        .append("ssiCalled").append(":").append(ssiCalled).append(" ");
                break;
            case 2:
                stringBuffer.append("snaCalled").append(":").append(snaCalled).append(" ");
                break;
            case 3:
            case 4:
                stringBuffer.append("externalSubscriberNumberCalled").append(":").append(externalSubscriberNumberCalled).append(" ");
                break;
        }
        stringBuffer.append("dataLength").append(":").append(dataLength).append(" ");
        // The payload is printed only for a positive length, mirroring the parcel layout; text
        // stored with dataLength 0 is not shown.
        if (dataLength > 0) {
            stringBuffer.append("data").append(":").append(data).append(" ");
        }
        return stringBuffer.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(serialNum);
        parcel.writeInt(year);
        parcel.writeInt(month);
        parcel.writeInt(day);
        parcel.writeInt(hour);
        parcel.writeInt(minute);
        parcel.writeInt(second);
        parcel.writeInt(reserve);
        parcel.writeInt(E2EEncryption);
        parcel.writeInt(sequenceNum);
        parcel.writeInt(maxNumOfMessage);
        parcel.writeInt(aiService);
        parcel.writeInt(callingPartIdentity);
        // Only the fields chosen by the identity are written: 0 writes one int, 1 writes three
        // (mcc, mnc, ssi), 2 writes one int, 3 and 4 write one string, and any other value writes
        // nothing. The reader branches the same way.
        switch (callingPartIdentity) {
            case 0:
                parcel.writeInt(ssiCalling);
                break;
            case 1:
                parcel.writeInt(mccCalling);
                parcel.writeInt(mncCalling);
                parcel.writeInt(ssiCalling);
                break;
            case 2:
                parcel.writeInt(snaCalling);
                break;
            case 3:
            case 4:
                parcel.writeString(externalSubscriberNumberCalling);
                break;
        }
        parcel.writeInt(calledPartIdentity);
        switch (calledPartIdentity) {
            case 0:
                parcel.writeInt(ssiCalled);
                break;
            case 1:
                parcel.writeInt(mccCalled);
                parcel.writeInt(mncCalled);
                parcel.writeInt(ssiCalled);
                break;
            case 2:
                parcel.writeInt(snaCalled);
                break;
            case 3:
            case 4:
                parcel.writeString(externalSubscriberNumberCalled);
                break;
        }
        parcel.writeInt(dataLength);
        // The length guard must match the reader's; writing the text for a zero length would leave
        // an extra string that the reader never consumes.
        if (dataLength > 0) {
            parcel.writeString(data);
        }
    }

    /**
     * Reads in exactly the writeToParcel order. Fields not selected by an identity keep their
     * initial values (0, or "" for the external numbers).
     */
    DuTftsbTReceiveSDS(Parcel in) {
        serialNum = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        second = in.readInt();
        reserve = in.readInt();
        E2EEncryption = in.readInt();
        sequenceNum = in.readInt();
        maxNumOfMessage = in.readInt();
        aiService = in.readInt();
        callingPartIdentity = in.readInt();

        // For example, identity 2 reads a single int into snaCalling, leaving mccCalling,
        // mncCalling and ssiCalling at 0.
        switch (callingPartIdentity) {
            case 0:
                ssiCalling = in.readInt();
                break;
            case 1:
                mccCalling = in.readInt();
                mncCalling = in.readInt();
                ssiCalling = in.readInt();
                break;
            case 2:
                snaCalling = in.readInt();
                break;
            case 3:
            case 4:
                externalSubscriberNumberCalling = in.readString();
                break;
        }

        calledPartIdentity = in.readInt();

        switch (calledPartIdentity) {
            case 0:
                ssiCalled = in.readInt();
                break;
            case 1:
                mccCalled = in.readInt();
                mncCalled = in.readInt();
                ssiCalled = in.readInt();
                break;
            case 2:
                snaCalled = in.readInt();
                break;
            case 3:
            case 4:
                externalSubscriberNumberCalled = in.readString();
                break;
        }

        dataLength = in.readInt();
        // The same positive-length test as on the write side keeps the reader aligned; otherwise
        // data remains null.
        if (dataLength > 0) {
            data = in.readString();
        }
    }

    /**
     * Leaves all fields at their defaults for callers that fill the public fields directly before
     * parcelling.
     */
    public DuTftsbTReceiveSDS() {
    }
}

/*
 * Holds one short-data message received by the switch (serial number, call type, source and target
 * IDs, a timestamp split into six int fields, channel type and text) and passes it between
 * processes as a Parcelable. writeToParcel writes the eleven ints and then the string, and the
 * Parcel constructor reads them back in exactly that order, with CREATOR handing that constructor
 * to the framework. A field added, removed or moved in one of the two methods must be changed the
 * same way in the other, or every later value lands in the wrong field.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描 述：交换机接收的短数据请求信息
 */
public class DSEnsCReceiveMessage implements Parcelable {

    //消息流水号
    public int serialNum;
    //业务类型
    public int callType;
    //发起用户ID
    public int sourceID;
    //目标ID
    public int targetID;
    // 接收的短数据信息:  年、月、日、时、分、秒
    public int year;
    /**
     * The timestamp parts are stored as given, with no range check and no 0- or 1-based convention
     * enforced here.
     */
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    //频道类型
    public int ChannelType;

    public String msg;

    /**
     * Returns 0 because the parcel carries only ints and a string, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "DSEnsCReceiveMessage [serialNum=" + this.serialNum + ", callType=" + this.callType + ", sourceID="
                + this.sourceID + ", targetID=" + this.targetID + ", year=" + this.year + ", month=" + this.month
                + ", day=" + this.day + ", hour=" + this.hour + ", minute=" + this.minute + ", second=" + this.second
                + ", ChannelType=" + this.ChannelType + ", msg=" + this.msg + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serialNum);
        dest.writeInt(this.callType);
        dest.writeInt(this.sourceID);
        dest.writeInt(this.targetID);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeInt(this.ChannelType);
        // The text goes last; a null msg is written as a null string and comes back as null from
        // readString.
        dest.writeString(this.msg);
    }

    public DSEnsCReceiveMessage(int serialNum, int callType, int sourceID, int targetID, int year, int month, int day,
            int hour, int minute, int second, int ChannelType, String msg) {
        this.serialNum = serialNum;
        this.callType = callType;
        this.sourceID = sourceID;
        this.targetID = targetID;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.ChannelType = ChannelType;
        this.msg = msg;
    }

    /** 初始化 */
    public DSEnsCReceiveMessage() {
        // A fresh instance has empty text rather than null; every int field keeps Java's default
        // of 0.
        this.msg = "";
    }

    /** 添加反序列化 */
    DSEnsCReceiveMessage(Parcel in) {
        // This empty default is replaced by the readString below, which yields null if null was
        // written.
        this.msg = "";
        this.serialNum = in.readInt();
        this.callType = in.readInt();
        this.sourceID = in.readInt();
        this.targetID = in.readInt();
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
        this.ChannelType = in.readInt();

        this.msg = in.readString();
    }

    /** 添加序列化 */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public DSEnsCReceiveMessage createFromParcel(Parcel in) {
            return new DSEnsCReceiveMessage(in);
        }

        public DSEnsCReceiveMessage[] newArray(int size) {
            return new DSEnsCReceiveMessage[size];
        }
    };

}

/*
 * Holds a short-data message received by the mobile communication module: serial number, call
 * type, string source and target IDs, message type, a six-field timestamp, a reserved int, a
 * declared length and the text. The parcel layout is conditional. The text is written only when
 * dataLen > 0, and the Parcel constructor reads it only under the same test, so dataLen acts as a
 * presence flag for the text. With dataLen 0 or negative the text is dropped in transit and the
 * receiver keeps the default "".
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 描 述：移动通信模块接收的短数据请求信息 */
public class DSEnsTReceiveMessage implements Parcelable {

    //消息流水号
    public int serialNum;
    //业务类型
    public int callType;
    //发起用户ID
    public String sourceID;
    //目标用户ID
    public String targetID;
    //消息类型
    public int msgType;
    // 接收的短数据信息:  年、月、日、时、分、秒
    public int year;

    public int month;

    public int day;


    public int hour;

    public int minute;

    public int second;
    //保留
    public int reserved;
    //欲传递的消息长度
    public int dataLen;
    //欲传递的消息内容
    public String message = "";

    public int describeContents() {
        return 0;
    }
    /**
     * Leaves both IDs null, every int 0 and the message "".
     */
    public DSEnsTReceiveMessage()
    {
    }

    public String toString() {
        return "DSEnsTReceiveMessage{" +
                "serialNum=" + serialNum +
                ", callType=" + callType +
                ", sourceID='" + sourceID + '\'' +
                ", targetID='" + targetID + '\'' +
                ", msgType=" + msgType +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", reserved=" + reserved +
                ", dataLen=" + dataLen +
                ", message='" + message + '\'' +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.serialNum);
        dest.writeInt(this.callType);
        dest.writeString(this.sourceID);
        dest.writeString(this.targetID);
        dest.writeInt(this.msgType);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeInt(this.reserved);
        dest.writeInt(this.dataLen);
        // Example: with dataLen 0 and message "hi", the text is not written and the receiver gets
        // "". Any positive dataLen sends the whole string, whatever its length.
        if (this.dataLen > 0)
            dest.writeString(this.message);
    }



    /** 添加反序列化 */
    DSEnsTReceiveMessage(Parcel in) {

        this.serialNum = in.readInt();
        this.callType = in.readInt();
        this.sourceID = in.readString();
        this.targetID = in.readString();
        this.msgType = in.readInt();
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
        this.reserved = in.readInt();
        this.dataLen = in.readInt();
        // This must use exactly the same test as writeToParcel; otherwise a string would be read
        // when none was written, or left unread, putting the parcel position out of step for
        // whatever is read next.
        if (this.dataLen > 0)
            this.message = in.readString();
    }

    /** 添加序列化 */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public DSEnsTReceiveMessage createFromParcel(Parcel in) {
            return new DSEnsTReceiveMessage(in);
        }

        public DSEnsTReceiveMessage[] newArray(int size) {
            return new DSEnsTReceiveMessage[size];
        }
    };
}

/*
 * Holds a message status report: result, call type, source and target IDs as strings, message type
 * and a reserved int, passed between processes as a Parcelable. The parcel order is two ints, two
 * strings and then two ints. writeToParcel and the Parcel constructor must keep that order
 * identical.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

///消息状态消息体
public class DSEnsTMsgReport implements Parcelable {
    public int Result;//结果
    public int CallType;//业务类型
    public String SourceID;
    public String TargetID;
    public int MsgType;// 消息类型
    public int Reserved;// 保留

    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return "DSEnsTMsgReport{" +
                "Result=" + Result +
                ", CallType=" + CallType +
                ", SourceID='" + SourceID + '\'' +
                ", TargetID='" + TargetID + '\'' +
                ", MsgType=" + MsgType +
                ", Reserved=" + Reserved +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.Result);
        dest.writeInt(this.CallType);
        dest.writeString(this.SourceID);
        dest.writeString(this.TargetID);
        dest.writeInt(this.MsgType);
        dest.writeInt(this.Reserved);
    }

    public DSEnsTMsgReport() {
        // The IDs start empty rather than null; the four ints keep Java's default of 0.
        this.SourceID = "";
        this.TargetID = "";
    }


    /**
     * The lower-case parameter Calltype is stored into CallType.
     */
    public DSEnsTMsgReport(int Result, int Calltype, String SourceID, String TargetID, int MsgType, int Reserved) {
        this.Result = Result;
        this.CallType = Calltype;
        this.SourceID = SourceID;
        this.TargetID = TargetID;
        this.MsgType = MsgType;
        this.Reserved = Reserved;


    }

    /**
     * 添加反序列化
     */
    DSEnsTMsgReport(Parcel in) {
        // These empty strings are replaced by the readString calls below, which yield null if null
        // was written.
        this.SourceID = "";
        this.TargetID = "";
        this.Result = in.readInt();
        this.CallType = in.readInt();
        this.SourceID = in.readString();
        this.TargetID = in.readString();
        this.MsgType = in.readInt();
        this.Reserved = in.readInt();
    }

    /**
     * 添加序列化
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DSEnsTMsgReport createFromParcel(Parcel in) {
            return new DSEnsTMsgReport(in);
        }

        public DSEnsTMsgReport[] newArray(int size) {
            return new DSEnsTMsgReport[size];
        }
    };

}

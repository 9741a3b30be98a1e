/*
 * Holds the network name of the base station currently logged into, with its MCC and MNC codes,
 * passed between processes as one string followed by two ints. writeToParcel and the Parcel
 * constructor use that same order, so both must change together.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DsTftsbMNI implements Parcelable {
    // 当前登录基站名称
    public String NetworkName;
    // 当前登录基站MCC号(国家码)
    public int MCC;
    // 当前登录基站MNC号(网络码)
    public int MNC;

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "DsTftsbMNI [NetworkName=" + this.NetworkName + ", MCC=" + this.MCC + ", MNC=" + this.MNC + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.NetworkName);
        dest.writeInt(this.MCC);
        dest.writeInt(this.MNC);
    }

    /** 初始化 */
    public DsTftsbMNI() {
        // The name starts empty rather than null; MCC and MNC keep Java's default of 0.
        this.NetworkName = "";
    }

    public DsTftsbMNI(String NetworkName, int MCC, int MNC) {

        this.NetworkName = NetworkName;
        this.MCC = MCC;
        this.MNC = MNC;
    }

    /** 添加反序列化 */
    DsTftsbMNI(Parcel in) {
        // This empty default is replaced by the readString below, which yields null if null was
        // written.
        this.NetworkName = "";

        this.NetworkName = in.readString();
        this.MCC = in.readInt();
        this.MNC = in.readInt();
    }

    /** 添加序列化 */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public DsTftsbMNI createFromParcel(Parcel in) {
            return new DsTftsbMNI(in);
        }

        public DsTftsbMNI[] newArray(int size) {
            return new DsTftsbMNI[size];
        }
    };

}

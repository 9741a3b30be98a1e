/*
 * Holds one switch zone: its ID, alias and the number of channels it contains, passed between
 * processes as a Parcelable. The parcel order is zoneId, ChannelSumOfZone and then zoneAlias,
 * which differs from the field declaration order. writeToParcel and the Parcel constructor must
 * keep that order identical. Constructors that are not given an ID or a count put -1 there.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描 述：交换机分组信息
 */
public class DSEnsCZoneInfo implements Parcelable {

    // 组号别名
    public String zoneAlias;
    // 组号信息
    public int zoneId;
    // 组包含的频道数
    public int ChannelSumOfZone;

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "DSEnsCZoneInfo [zoneAlias=" + this.zoneAlias + ", zoneId=" + this.zoneId + ", ChannelSumOfZone="
                + this.ChannelSumOfZone + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.zoneId);
        dest.writeInt(this.ChannelSumOfZone);
        dest.writeString(this.zoneAlias);

    }

    public DSEnsCZoneInfo(String zoneAlias, int zoneId, int ChannelSumOfZone) {

        this.zoneAlias = zoneAlias;
        this.zoneId = zoneId;
        this.ChannelSumOfZone = ChannelSumOfZone;

    }

    /** 初始化 */
    public DSEnsCZoneInfo() {
        // -1 marks an ID and a channel count that are not yet known; the alias starts empty rather
        // than null.
        this.zoneAlias = "";
        this.zoneId = -1;
        this.ChannelSumOfZone = -1;
    }

    /**
     * Built from the ID and alias only, so the channel count is left as -1.
     */
    public DSEnsCZoneInfo(int zoneId, String zoneAlias) {
        this.zoneId = zoneId;
        this.ChannelSumOfZone = -1;
        this.zoneAlias = zoneAlias;
    }

    /** 添加反序列化 */
    DSEnsCZoneInfo(Parcel in) {
        // These defaults are all replaced by the three reads that follow.
        this.zoneAlias = "";
        this.zoneId = -1;
        this.ChannelSumOfZone = -1;

        this.zoneId = in.readInt();
        this.ChannelSumOfZone = in.readInt();
        this.zoneAlias = in.readString();
    }

    /** 添加序列化 */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public DSEnsCZoneInfo createFromParcel(Parcel in) {
            return new DSEnsCZoneInfo(in);
        }

        public DSEnsCZoneInfo[] newArray(int size) {
            return new DSEnsCZoneInfo[size];
        }
    };

}

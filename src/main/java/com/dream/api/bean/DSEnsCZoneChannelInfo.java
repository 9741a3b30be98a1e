/*
 * Describes one channel inside a zone (zone number, channel number, channel type, index, and zone
 * and channel aliases) as a Parcelable. writeToParcel writes the four ints and then the two
 * strings, and the Parcel constructor reads them in the same order, so both must change together.
 * There is no no-argument constructor, so instances come only from the full constructor or from
 * CREATOR.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DSEnsCZoneChannelInfo implements Parcelable {
    // 无效值
    public static final int INVALID = -1;
    //区域号
    public int zoneNum;
    //频道号
    public int channelNum;
    //频道类型
    public int channelType;
    //频道索引号
    public int channelIndex;
    //组号别名
    public String zoneAlias;
    //频道别名
    public String channelAlias;


    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes; either alias may come back null if null was
     * written.
     */
    public DSEnsCZoneChannelInfo(Parcel in) {
        this.zoneNum = in.readInt();
        this.channelNum = in.readInt();
        this.channelType = in.readInt();
        this.channelIndex = in.readInt();
        this.zoneAlias = in.readString();
        this.channelAlias = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.zoneNum);
        dest.writeInt(this.channelNum);
        dest.writeInt(this.channelType);
        dest.writeInt(this.channelIndex);
        dest.writeString(this.zoneAlias);
        dest.writeString(this.channelAlias);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DSEnsCZoneChannelInfo createFromParcel(Parcel in) {
            return new DSEnsCZoneChannelInfo(in);
        }

        public DSEnsCZoneChannelInfo[] newArray(int size) {
            return new DSEnsCZoneChannelInfo[size];
        }
    };

    /**
     * Stores the values and string references as passed, without any validation.
     */
    public DSEnsCZoneChannelInfo( int zoneNum, int channelNum, int channelType, int channelIndex, String zoneAlias, String channelAlias) {

        this.zoneNum = zoneNum;
        this.channelNum = channelNum;
        this.channelType = channelType;
        this.channelIndex = channelIndex;
        this.zoneAlias = zoneAlias;
        this.channelAlias = channelAlias;
    }
}

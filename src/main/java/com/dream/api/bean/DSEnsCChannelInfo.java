/*
 * Describes one channel by alias, index and type and carries it across Parcel boundaries.
 * writeToParcel writes the alias string and then the two ints, and the Parcel constructor used by
 * CREATOR reads them in that same order, so both must change together.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DSEnsCChannelInfo implements Parcelable {
	public String channelAlias; // 信道别名
	public int channelIndex; // 信道分配号
	public int channelType; // 信道类型

	/**
	 * There is no no-argument constructor, so instances come only from a Parcel or from the
	 * three-field constructor.
	 */
	public DSEnsCChannelInfo(Parcel in) {
		channelAlias = in.readString();
		channelIndex = in.readInt();
		channelType = in.readInt();
	}

	@Override
	public String toString() {
		return "channelAlias: " + channelAlias + " channelIndex: "
				+ channelIndex + " channelType: " + channelType;
	}

	public static final Parcelable.Creator<DSEnsCChannelInfo> CREATOR = new Parcelable.Creator<DSEnsCChannelInfo>() {
		public DSEnsCChannelInfo createFromParcel(Parcel in) {
			return new DSEnsCChannelInfo(in);
		}

		public DSEnsCChannelInfo[] newArray(int size) {
			return new DSEnsCChannelInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public DSEnsCChannelInfo(String channelAlias, int channelIndex,
			int channelType) {
		this.channelAlias = channelAlias;
		this.channelIndex = channelIndex;
		this.channelType = channelType;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeString accepts a null alias, and readString returns null for it on the reading
		// side.
		out.writeString(channelAlias);
		out.writeInt(channelIndex);
		out.writeInt(channelType);
	}
}

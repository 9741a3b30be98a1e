/*
 * Carries three ints across Android Parcel boundaries. writeToParcel writes mInt1, mInt2 and mInt3
 * in that order, and the Parcel constructor reached through CREATOR reads them back in the same
 * order, so the two must change together.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CInt3Pracel implements Parcelable {
	public int mInt1;
	public int mInt2;
	public int mInt3;

	@Override
	public int describeContents() {
		return 0;
	}

	public CInt3Pracel() {

	}

	public CInt3Pracel(int mInt1, int mInt2, int mInt3) {
		super();
		this.mInt1 = mInt1;
		this.mInt2 = mInt2;
		this.mInt3 = mInt3;
	}

	/**
	 * Package-private, so code outside this package rebuilds instances only through CREATOR.
	 */
	CInt3Pracel(Parcel in) {
		mInt1 = in.readInt();
		mInt2 = in.readInt();
		mInt3 = in.readInt();
	}

	public String toString() {
		return "CInt3Pracel [mInt1=" + mInt1 + ", mInt2=" + mInt2 + ", mInt3="
				+ mInt3 + "]";
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mInt1);
		out.writeInt(mInt2);
		out.writeInt(mInt3);
	}

	public static final Parcelable.Creator<CInt3Pracel> CREATOR = new Parcelable.Creator<CInt3Pracel>() {

		public CInt3Pracel createFromParcel(Parcel in) {
			return new CInt3Pracel(in);
		}

		public CInt3Pracel[] newArray(int size) {
			return new CInt3Pracel[size];
		}

	};
}

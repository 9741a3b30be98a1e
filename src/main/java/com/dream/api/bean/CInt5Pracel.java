/*
 * Carries five ints across Android Parcel boundaries. writeToParcel writes mInt1 to mInt5 in
 * order, and the Parcel constructor used by CREATOR reads them back in the same order. A Parcel
 * written by the three-int or four-int classes holds too few values to be read back correctly
 * here.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CInt5Pracel implements Parcelable {
	public int mInt1;
	public int mInt2;
	public int mInt3;
	public int mInt4;
	public int mInt5;

	@Override
	public int describeContents() {
		return 0;
	}

	public CInt5Pracel() {

	}

	public CInt5Pracel(int mInt1, int mInt2, int mInt3, int mInt4, int mInt5) {
		super();
		this.mInt1 = mInt1;
		this.mInt2 = mInt2;
		this.mInt3 = mInt3;
		this.mInt4 = mInt4;
		this.mInt5 = mInt5;
	}

	/**
	 * Package-private, so code outside this package obtains instances from a Parcel only through
	 * CREATOR.
	 */
	CInt5Pracel(Parcel in) {
		mInt1 = in.readInt();
		mInt2 = in.readInt();
		mInt3 = in.readInt();
		mInt4 = in.readInt();
		mInt5 = in.readInt();
	}

	public String toString() {
		return "CInt5Pracel [mInt1=" + mInt1 + ", mInt2=" + mInt2 + ", mInt3="
				+ mInt3 + ", mInt4=" + mInt4 + ", mInt5=" + mInt5 + "]";
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mInt1);
		out.writeInt(mInt2);
		out.writeInt(mInt3);
		out.writeInt(mInt4);
		out.writeInt(mInt5);
	}

	public static final Parcelable.Creator<CInt5Pracel> CREATOR = new Parcelable.Creator<CInt5Pracel>() {

		public CInt5Pracel createFromParcel(Parcel in) {
			return new CInt5Pracel(in);
		}

		public CInt5Pracel[] newArray(int size) {
			return new CInt5Pracel[size];
		}

	};
}

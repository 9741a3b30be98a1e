/*
 * Carries four ints across Android Parcel boundaries. writeToParcel writes mInt1 to mInt4 in
 * order, and the Parcel constructor used by CREATOR reads them back in that same order, so any
 * added or reordered field must change in both places.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CInt4PracelBean implements Parcelable {
	public int mInt1;
	public int mInt2;
	public int mInt3;
	public int mInt4;

	@Override
	public int describeContents() {
		return 0;
	}

	public CInt4PracelBean() {

	}

	public CInt4PracelBean(int mInt1, int mInt2, int mInt3, int mInt4) {
		super();
		this.mInt1 = mInt1;
		this.mInt2 = mInt2;
		this.mInt3 = mInt3;
		this.mInt4 = mInt4;
	}

	/**
	 * Package-private, so code outside this package gets parceled instances only from
	 * CREATOR.createFromParcel.
	 */
	CInt4PracelBean(Parcel in) {
		mInt1 = in.readInt();
		mInt2 = in.readInt();
		mInt3 = in.readInt();
		mInt4 = in.readInt();
	}

	/**
	 * The label printed is "CInt4Pracel", without the class's "Bean" suffix.
	 */
	public String toString() {
		return "CInt4Pracel [mInt1=" + mInt1 + ", mInt2=" + mInt2 + ", mInt3="
				+ mInt3 + ", mInt4=" + mInt4 + "]";
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mInt1);
		out.writeInt(mInt2);
		out.writeInt(mInt3);
		out.writeInt(mInt4);
	}

	public static final Parcelable.Creator<CInt4PracelBean> CREATOR = new Parcelable.Creator<CInt4PracelBean>() {

		public CInt4PracelBean createFromParcel(Parcel in) {
			return new CInt4PracelBean(in);
		}

		public CInt4PracelBean[] newArray(int size) {
			return new CInt4PracelBean[size];
		}

	};
}

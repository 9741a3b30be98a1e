/*
 * Carries a short-data payload as a Parcelable: a result code, call type, request ID, several
 * source, destination and group IDs, a declared length and a raw byte array. The parcel order is
 * seven ints, then the byte array, then TargetID and SourceID, and the Parcel constructor reads in
 * the same order. DataLen is stored separately from ShortData and is never checked against the
 * array's length, so callers must keep the two consistent.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DSEnsShortData
  implements Parcelable
{
  public int Result;
  public int CallType;
  public int RequestID;
  public int DestID;
  public int SrcID;
  public int GroupID;
  public int DataLen;
  public byte[] ShortData;
  public int TargetID;
  public int SourceID;

  public String toString()
  {
    // Arrays.toString prints each byte as a signed decimal, for example {1, -2} becomes "[1, -2]",
    // and prints "null" for a null array.
    return  "DSEnsShortData{Result=" + this.Result + ", CallType=" + this.CallType + ", RequestID=" + this.RequestID + ", DestID=" + this.DestID + ", SrcID=" + this.SrcID + ", GroupID=" + this.GroupID + ", DataLen=" + this.DataLen + ", ShortData=" + Arrays.toString(this.ShortData) + ", TargetID=" + this.TargetID + ", SourceID=" + this.SourceID + '}';
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.Result);
    dest.writeInt(this.CallType);
    dest.writeInt(this.RequestID);
    dest.writeInt(this.DestID);
    dest.writeInt(this.SrcID);
    dest.writeInt(this.GroupID);
    dest.writeInt(this.DataLen);
    // writeByteArray writes a length prefix before the bytes; a null array is written as length -1
    // and is read back as null by createByteArray.
    dest.writeByteArray(this.ShortData);
    dest.writeInt(this.TargetID);
    dest.writeInt(this.SourceID);
  }

  public DSEnsShortData(int Result, int CallType, int RequestID, int DestID, int SrcID, int GroupID, int DataLen, byte[] ShortData, int TargetID, int SourceID)
  {
    this.Result = Result;
    this.CallType = CallType;
    this.RequestID = RequestID;
    this.DestID = DestID;
    this.SrcID = SrcID;
    this.GroupID = GroupID;
    this.DataLen = DataLen;
    // The array reference is stored, not a copy, so later changes to the caller's array show
    // through this object.
    this.ShortData = ShortData;
    this.TargetID = TargetID;
    this.SourceID = SourceID;
  }

  
  DSEnsShortData(Parcel in)
  {
    // These -1 defaults are all overwritten by the reads below.
    this.Result = -1;
    this.CallType = -1;
    this.RequestID = -1;
    this.DestID = -1;
    this.SrcID = -1;
    this.GroupID = -1;
    this.DataLen = -1;
    this.TargetID = -1;
    this.SourceID = -1;

    this.Result = in.readInt();
    this.CallType = in.readInt();
    this.RequestID = in.readInt();
    this.DestID = in.readInt();
    this.SrcID = in.readInt();
    this.GroupID = in.readInt();
    this.DataLen = in.readInt();
    // Consumes the length prefix and bytes written by writeByteArray, keeping the following two
    // ints aligned.
    this.ShortData = in.createByteArray();
    this.TargetID = in.readInt();
    this.SourceID = in.readInt();
  }
  /**
   * Every int starts at -1 and ShortData stays null, so toString shows "ShortData=null" and a
   * parcel round trip gives back null.
   */
  public DSEnsShortData()
  {
    this.Result = -1;
    this.CallType = -1;
    this.RequestID = -1;
    this.DestID = -1;
    this.SrcID = -1;
    this.GroupID = -1;
    this.DataLen = -1;

    this.TargetID = -1;
    this.SourceID = -1;
  }
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public DSEnsShortData createFromParcel(Parcel in) {
      return new DSEnsShortData(in);
    }

    public DSEnsShortData[] newArray(int size) {
      return new DSEnsShortData[size];
    }
  };
}

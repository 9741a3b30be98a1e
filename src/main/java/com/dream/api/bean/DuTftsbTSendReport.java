/*
 * A parcelable holder of three ints for a send report. writeToParcel and the Parcel constructor
 * both use the order sdsReport, sdsInstance, localDeliverStatus, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DuTftsbTSendReport implements Parcelable {

    public int sdsReport;
    public int sdsInstance;
    public int localDeliverStatus;

    @Override
    public String toString() {
        return "DuTftsbTSendReport{" +
                "sdsReport=" + sdsReport +
                ", sdsInstance=" + sdsInstance +
                ", localDeliverStatus=" + localDeliverStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DuTftsbTSendReport> CREATOR = new Creator<DuTftsbTSendReport>() {
        @Override
        public DuTftsbTSendReport createFromParcel(Parcel in) {
            return new DuTftsbTSendReport(in);
        }

        @Override
        public DuTftsbTSendReport[] newArray(int size) {
            return new DuTftsbTSendReport[size];
        }
    };

    /**
     * The order must match the Parcel constructor; the flags argument is ignored.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(sdsReport);
        parcel.writeInt(sdsInstance);
        parcel.writeInt(localDeliverStatus);
    }

    public DuTftsbTSendReport(int sdsReport, int sdsInstance, int localDeliverStatus) {
        this.sdsReport = sdsReport;
        this.sdsInstance = sdsInstance;
        this.localDeliverStatus = localDeliverStatus;
    }

    /**
     * Package-private, so outside the package instances come from CREATOR or the public
     * three-argument constructor.
     */
    DuTftsbTSendReport(Parcel in) {
        sdsReport = in.readInt();
        sdsInstance = in.readInt();
        localDeliverStatus = in.readInt();
    }
}

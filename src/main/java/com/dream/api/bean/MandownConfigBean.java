/*
 * A parcelable holder of four ints describing timing and a tilt angle. writeToParcel and the
 * Parcel constructor use the order preAlertTime, enterDelayTime, exitDelayTime, tiltAngle.
 * toString prints enterDelayTime first, so printed order differs from parcel order.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MandownConfigBean implements Parcelable {
    public static final String TAG = "MandownConfig";
    public int preAlertTime;
    public int enterDelayTime;
    public int exitDelayTime;
    public int tiltAngle;

    /**
     * Rebuilds instances through the public Parcel constructor, which reads the four ints in write
     * order.
     */
    public static final Parcelable.Creator<MandownConfigBean> CREATOR = new Parcelable.Creator<MandownConfigBean>() {
        @Override
        public MandownConfigBean createFromParcel(Parcel in) {
            return new MandownConfigBean(in);
        }

        @Override
        public MandownConfigBean[] newArray(int size) {
            return new MandownConfigBean[size];
        }
    };


    @Override
    public String toString() {
        return "MandownConfig [enterDelayTime=" + enterDelayTime + ", preAlertTime=" +
                preAlertTime + ", exitDelayTime=" + exitDelayTime + ", tiltAngle=" + tiltAngle + "]";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order requires the same change in the Parcel constructor, or values land in
     * the wrong fields; the flags are ignored.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(preAlertTime);
        out.writeInt(enterDelayTime);
        out.writeInt(exitDelayTime);
        out.writeInt(tiltAngle);
    }

    public MandownConfigBean(int preAlertTime, int enterDelayTime, int exitDelayTime, int tiltAngle) {
        this.preAlertTime = preAlertTime;
        this.enterDelayTime = enterDelayTime;
        this.exitDelayTime = exitDelayTime;
        this.tiltAngle = tiltAngle;
    }

    /**
     * Reads exactly four ints in writeToParcel order; no range is checked, so any int, including a
     * negative one, is accepted.
     */
    public MandownConfigBean(Parcel in) {
        preAlertTime = in.readInt();
        enterDelayTime = in.readInt();
        exitDelayTime = in.readInt();
        tiltAngle = in.readInt();
    }

    public MandownConfigBean() {
    }
}

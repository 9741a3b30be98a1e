/*
 * A parcelable configuration of three ints: reminder time, response time, and a bit mask of
 * operations that count. The parcel order is mReminderTime, mResponseTime, mEffectiveOperate on
 * both the write and read sides.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoneWorkerConfig implements Parcelable {


    public static final String TAG = "LoneWorkerConfig";
    /**
     * The event values are distinct bits that combine with OR; EVNET_MASK 7 equals 1|2|4, all
     * three set. For example, 5 has the key and POC bits.
     */
    public static final int EVNET_KEY = 1;
    public static final int EVNET_TOUCH = 2;
    public static final int EVNET_POC = 4;
    public static final int EVNET_MASK = 7;


    /*单兵模式启动时间*/
    public int mReminderTime;

    /*单兵模式启动后响应时间*/
    public int mResponseTime;
    /*定义哪些操作有效*/
    public int mEffectiveOperate;


    public static final Creator<LoneWorkerConfig> CREATOR = new Creator<LoneWorkerConfig>() {
        @Override
        public LoneWorkerConfig createFromParcel(Parcel in) {
            return new LoneWorkerConfig(in);
        }

        @Override
        public LoneWorkerConfig[] newArray(int size) {
            return new LoneWorkerConfig[size];
        }
    };

    /**
     * Compares the three fields. Because the parameter type is LoneWorkerConfig, this overloads
     * Object.equals and is picked only when the argument's static type is LoneWorkerConfig.
     */
    public boolean equals(LoneWorkerConfig config) {
        if (config == null) return false;

        return mReminderTime == config.mReminderTime &&
                mResponseTime == config.mResponseTime &&
                mEffectiveOperate == config.mEffectiveOperate;
    }

    @Override
    public String toString() {
        return "LoneWorkerConfig [mReminderTime=" + mReminderTime +
                ", mResponseTime=" + mResponseTime + ", mEffectiveOperate=" +  mEffectiveOperate + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor; the flags are not used.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mReminderTime);
        out.writeInt(mResponseTime);
        out.writeInt(mEffectiveOperate);
    }

    public LoneWorkerConfig(Parcel in) {
        mReminderTime = in.readInt();
        mResponseTime = in.readInt();
        mEffectiveOperate =  in.readInt();
    }

    public LoneWorkerConfig() {
    }
}

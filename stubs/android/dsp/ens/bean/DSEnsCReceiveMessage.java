// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DSEnsCReceiveMessage implements Parcelable {
    public int serialNum;
    public int callType;
    public int sourceID;
    public int targetID;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int ChannelType;
    public String msg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serialNum);
        dest.writeInt(callType);
        dest.writeInt(sourceID);
        dest.writeInt(targetID);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
        dest.writeInt(ChannelType);
        dest.writeString(msg);
    }
}

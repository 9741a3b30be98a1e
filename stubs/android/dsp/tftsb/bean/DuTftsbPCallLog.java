// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call log record, carried in the "com.dream.action.tftsb_p_call_log" broadcast.
 */
public class DuTftsbPCallLog implements Parcelable {
    public int type;
    public int numtye;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public String number;
    public int CallMode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(numtye);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(number);
        dest.writeInt(CallMode);
    }
}

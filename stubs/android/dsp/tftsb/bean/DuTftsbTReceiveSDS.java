// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One received SDS, carried in the receive broadcast.
 */
public class DuTftsbTReceiveSDS implements Parcelable {
    public int serialNum;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int E2EEncryption;
    public int sequenceNum;
    public int maxNumOfMessage;
    public int aiService;
    public int callingPartIdentity;
    public int snaCalling;
    public int mccCalling;
    public int mncCalling;
    public int ssiCalling;
    public String externalSubscriberNumberCalling;
    public int calledPartIdentity;
    public int snaCalled;
    public int mccCalled;
    public int mncCalled;
    public int ssiCalled;
    public String externalSubscriberNumberCalled;
    public int dataLength;
    public String data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serialNum);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
        dest.writeInt(E2EEncryption);
        dest.writeInt(sequenceNum);
        dest.writeInt(maxNumOfMessage);
        dest.writeInt(aiService);
        dest.writeInt(callingPartIdentity);
        dest.writeInt(snaCalling);
        dest.writeInt(mccCalling);
        dest.writeInt(mncCalling);
        dest.writeInt(ssiCalling);
        dest.writeString(externalSubscriberNumberCalling);
        dest.writeInt(calledPartIdentity);
        dest.writeInt(snaCalled);
        dest.writeInt(mccCalled);
        dest.writeInt(mncCalled);
        dest.writeInt(ssiCalled);
        dest.writeString(externalSubscriberNumberCalled);
        dest.writeInt(dataLength);
        dest.writeString(data);
    }
}

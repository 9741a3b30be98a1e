// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.ens.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DSEnsTMsgReport implements Parcelable {
    public int Result;
    public int CallType;
    public String SourceID;
    public String TargetID;
    public int MsgType;
    public int Reserved;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Result);
        dest.writeInt(CallType);
        dest.writeString(SourceID);
        dest.writeString(TargetID);
        dest.writeInt(MsgType);
        dest.writeInt(Reserved);
    }
}

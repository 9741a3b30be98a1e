// Stand-in for the vendor call-service library's model.CallState Parcelable (not available off-device): only CREATOR,
// which app.calls.CallListenerStub calls, and what Parcelable requires. The tree reads none of its fields.
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallState implements Parcelable {

    public static final Parcelable.Creator<CallState> CREATOR = new Parcelable.Creator<CallState>() {
        @Override
        public CallState createFromParcel(Parcel in) {
            return new CallState();
        }

        @Override
        public CallState[] newArray(int size) {
            return new CallState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

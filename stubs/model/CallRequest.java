// Stand-in for the vendor call-service library's model.CallRequest Parcelable (not available off-device): only CREATOR,
// which app.calls.CallListenerStub calls, and what Parcelable requires. The tree reads none of its fields.
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRequest implements Parcelable {

    public static final Parcelable.Creator<CallRequest> CREATOR = new Parcelable.Creator<CallRequest>() {
        @Override
        public CallRequest createFromParcel(Parcel in) {
            return new CallRequest();
        }

        @Override
        public CallRequest[] newArray(int size) {
            return new CallRequest[size];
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

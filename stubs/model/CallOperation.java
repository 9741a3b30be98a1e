// Stand-in for the vendor call-service library's model.CallOperation Parcelable (not available off-device): only CREATOR,
// which app.calls.CallListenerStub calls, and what Parcelable requires. The tree reads none of its fields.
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallOperation implements Parcelable {

    public static final Parcelable.Creator<CallOperation> CREATOR = new Parcelable.Creator<CallOperation>() {
        @Override
        public CallOperation createFromParcel(Parcel in) {
            return new CallOperation();
        }

        @Override
        public CallOperation[] newArray(int size) {
            return new CallOperation[size];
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

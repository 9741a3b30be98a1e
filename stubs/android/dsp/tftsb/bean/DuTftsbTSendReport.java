// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.tftsb.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delivery report of a sent SDS, carried in the send-report broadcast.
 */
public class DuTftsbTSendReport implements Parcelable {
    public int sdsReport;
    public int sdsInstance;
    public int localDeliverStatus;
    public int E2E;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sdsReport);
        dest.writeInt(sdsInstance);
        dest.writeInt(localDeliverStatus);
        dest.writeInt(E2E);
    }
}

// Stand-in for the vendor PDC550 call-service client library (callclient: connection to the device call service; not available off-device): only the members this project uses.
// Off-device there is no call service to bind, so client.service stays null and the connection listener is never called.
package callclient;

import android.content.Context;

public class DialogClickListener {

    public CallServiceClient client = new CallServiceClient();
    public String tag;

    private final ApiConnectionListener mListener;

    public DialogClickListener(Context context, ApiConnectionListener listener) {
        tag = context.getPackageName();
        mListener = listener;
    }
}

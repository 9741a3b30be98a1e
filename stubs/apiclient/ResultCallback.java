// Stand-in for Google Play services' sign-out/result notifier (play-services-base internal, not served here): the
// client it belongs to and the action app.ui.DeferredAction2 runs on the main thread.
package apiclient;

import service.ServiceClient;

public final class ResultCallback {
    public final ServiceClient client;
    public final Runnable action;

    public ResultCallback(ServiceClient client, Runnable action) {
        this.client = client;
        this.action = action;
    }

    public void onResult() {
        action.run();
    }
}

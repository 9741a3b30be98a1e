// Stand-in for the vendor PDC550 call-service client library (callclient: holds the call service's binder interface descriptor; not available off-device).
// The device's real descriptor string is not known from this tree; this names the stand-in interface.
package callclient;

public class EventItem {
    public static final String DESCRIPTOR = "callclient.CallService";
}

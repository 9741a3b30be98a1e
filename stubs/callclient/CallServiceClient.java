// Stand-in for the vendor PDC550 call-service client library (callclient: holder of the bound call service; not available off-device): only the members this project reads.
package callclient;

public class CallServiceClient {
    public String tag = "CallServiceClient";
    public CallService service;
}

// Stand-in for the vendor NB call-service client library (callsrv, machine-renamed; not available off-device): only the members this project overrides.
package callsrv;

public interface ApiConnectionListener {

    void onApiConnectResult(int result);

    void onApiDisconnected(int result);
}

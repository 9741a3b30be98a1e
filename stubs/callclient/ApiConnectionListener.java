// Stand-in for the vendor PDC550 call-service client library (callclient, machine-renamed; not available off-device): only the members this project overrides.
package callclient;

public interface ApiConnectionListener {

    void onApiConnected();

    void onApiConnectFailed();

    void onApiDisconnected();
}

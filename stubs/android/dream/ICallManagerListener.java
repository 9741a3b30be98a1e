// Stand-in for the device's hidden android.dream.ICallManagerListener (callback of ThirdInterfaceManager, not available off-device): only the members this project overrides.
package android.dream;

public interface ICallManagerListener {

    void unsolPocCallStatus(int status);

    void onPhoneCallEnter();

    void onPhoneCallEnd();

    void endAllPocCall();
}

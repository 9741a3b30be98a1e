// Stand-in for the vendor NB call-service client library (nbevent: call and key events of the device call service; not available off-device): only the members this project overrides.
package nbevent;

public interface NbCallEventListener {

    void onIncomingCall();

    void onCallEnd();

    void hangUp();

    void onPTT(boolean pressed);

    void onTopButton(boolean pressed);

    void onChannelButtonChanged(boolean up);

    void onExtraTopButton(boolean pressed, boolean isInternalTK);

    void onTopButtonShortClick();

    void onTopButtonLongClick();

    void onExtraTopButtonShortClick(boolean isInternalTK);

    void onExtraTopButtonLongClick(boolean isInternalTK);

    void onNBRssiChange(int level);
}

// Stand-in for the device's hidden android.dream.ThirdInterfaceManager ("third_interface_service", not available off-device): only the members this project calls.
package android.dream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThirdInterfaceManager {

    private final List<ICallManagerListener> mListeners = new CopyOnWriteArrayList<>();
    public int getPocCallStatus() {
        return 0;
    }

    public void addCallManagerListener(ICallManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeCallManagerListener(ICallManagerListener listener) {
        mListeners.remove(listener);
    }

    public void notifyPocCallStatus(String uid, int statusCodeReason, boolean inCalling) {
    }

    public boolean isPocAllowedInitiateCall(int chnId) {
        return false;
    }

    public boolean isPocAllowedAcceptCall(int chnId) {
        return false;
    }
}

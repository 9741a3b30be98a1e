// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

import android.dsp.ens.bean.DSEnsCChannelInfo;
import android.dsp.ens.bean.DSEnsCZoneChannelInfo;
import android.dsp.ens.bean.DSEnsCZoneInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnsCChannelManager {

    private final List<EnsCChannelManagerListener> mListeners = new CopyOnWriteArrayList<>();

    public List<DSEnsCZoneInfo> getEnsCZoneList() {
        return new ArrayList<>();
    }

    public List<DSEnsCChannelInfo> getEnsCZoneOfChannelList(int zoneIndex) {
        return new ArrayList<>();
    }

    public DSEnsCZoneChannelInfo getCurrentZoneChannelInfo() {
        return null;
    }

    public void setEnsCZoneChannel(int zoneNum, int channelNum) {
    }

    public void registerListener(EnsCChannelManagerListener listener, Looper looper) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EnsCChannelManagerListener listener) {
        mListeners.remove(listener);
    }
}

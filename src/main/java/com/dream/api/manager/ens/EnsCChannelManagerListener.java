package com.dream.api.manager.ens;

import com.dream.api.bean.DSEnsCZoneChannelInfo;

public interface EnsCChannelManagerListener {

    void onUnsolCurrentZoneChannel(DSEnsCZoneChannelInfo info);

    void onsetZoneChannelAck(int result);
}

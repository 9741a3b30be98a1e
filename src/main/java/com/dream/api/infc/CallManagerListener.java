package com.dream.api.infc;

import com.dream.api.bean.DuTftsbPCallLogBean;

public interface CallManagerListener {
    public void onApiConnected(boolean connected);

    public void onApiDisconnected();

    public void releaseEnvironmentCall(int type);

    public void unsolPocCallStatus(int status);

    public void unsolNbCallStatus(int status);

    public void onPhoneCallEnter();

    public void onPhoneCallEnd();

    public void endAllPocCall();

    public void recordOrVideoRelease();

    public void onNbAndPhoneCallEnd();

    public void onNbOrPhoneCallEnter(boolean inNbCall, boolean inPhoneCall);

    public void notifyBuildSuccessCallInfo(DuTftsbPCallLogBean callLog);
}

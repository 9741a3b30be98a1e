package com.dream.api.infc;

import android.dsp.proxy.TftsbTalkGroupManagerListener;

/**
 * SDK-side base for the TFTSB talk group listener handed to the DSP; subclasses override
 * HRCPP_TFTSB_P_Broadcast_DefaultGroupInfo.
 */
public class TftsbTalkGroupManagerListenerInternalImpl extends TftsbTalkGroupManagerListener {
}

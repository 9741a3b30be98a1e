package com.dream.api.infc;

import android.dsp.proxy.TftsbConfigurationManagerListener;

/**
 * SDK-side base for the TFTSB configuration listener handed to the DSP; subclasses override
 * unsolNetModeSwitch.
 */
public class TftsbConfigurationManagerListenerInternalImpl extends TftsbConfigurationManagerListener {
}

package com.dream.api.infc;

import android.dsp.proxy.EnsManagerListener;

/**
 * SDK-side base for the ENS mode listener handed to the DSP EnsManager; subclasses override
 * unsolEnsCurrentMode.
 */
public class EnsManagerListenerInternalImpl extends EnsManagerListener {
}

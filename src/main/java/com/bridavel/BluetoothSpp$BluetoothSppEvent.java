/*
 * Names the button press and release events delivered to listeners.
 */
package com.bridavel;

import android.support.annotation.Keep;

@Keep
public enum BluetoothSpp$BluetoothSppEvent
{
	sppEventPttPressed,
	sppEventPttReleased,
	/**
	 * SOS, B1 and B2 have only pressed values, with no released ones.
	 */
	sppSosPressed,
	sppB1Pressed,
	sppB2Pressed,
	sppEventVolumeUpPressed,
	sppEventVolumeUpReleased,
	sppEventVolumeDownPressed,
	sppEventVolumeDownReleased
}

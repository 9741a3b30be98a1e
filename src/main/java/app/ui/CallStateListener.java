/*
 * Tracks phone calls for SoundPlayer. When the call state returns to idle (0, TelephonyManager's
 * CALL_STATE_IDLE), callInProgress is cleared. Any other state sets it only if
 * AppSettings.pauseOnPhoneCall is on.
 */
package app.ui;

import android.telephony.PhoneStateListener;
import android.util.Log;

import com.bridavel.client.audiovideo.SoundPlayer;

import app.settings.AppSettings;

public final class CallStateListener extends PhoneStateListener {

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        Log.d("MyPhoneListener", state + "   incoming no:" + incomingNumber);
        if (state == 0) {
            SoundPlayer.callInProgress = Boolean.FALSE;
        } else if (AppSettings.pauseOnPhoneCall) {
            SoundPlayer.callInProgress = Boolean.TRUE;
        }
    }
}

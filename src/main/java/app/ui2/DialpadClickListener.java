/*
 * Handles clicks on a dialpad control, and the state given to the constructor picks the behavior.
 * State 0 appends the clicked button's label to the dial display. State 1 closes the pad and, when
 * the current call has type 1, turns the typed digits into a 16-bit PCM tone sequence for
 * SoundManager. Any other state only removes the pad from its parent. The tone buffer is built on
 * the click thread: one 200 ms dual-sine burst per digit, with silent blocks around the bursts.
 */
package app.ui2;

import app.protocol.CallRequestMessage;
import app.fleet.call.ActiveCall;
import app.welsafen.DtmfTone;

import android.view.View;
import android.view.ViewGroup;

import com.bridavel.BridaVelSystem;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.codecs.Codec;
import com.bridavel.views.DialogButton;
import com.bridavel.views.DialpadControl;

import java.util.Objects;
import java.util.Vector;

public final class DialpadClickListener implements View.OnClickListener {
  public final int state;
  public final DialpadControl display;

  public DialpadClickListener(DialpadControl display, int state) {
    this.state      = state;
    this.display    = display;
  }

  @Override
  public final void onClick(View arg0) {
    switch (state) {
      case 0: {
        DialpadControl dc = display;
        String t = ((DialogButton)arg0).label.getText().toString();
        String n = dc.display.getText().toString();
        if (n == null) n = "";
        n += t;
        dc.display.setText(n);
        return;
      }
      case 1: {
        // The digits are read before the pad is removed from its parent, so the text is kept even
        // though the view is detached.
        String dtmf = display.display.getText().toString();

        ((ViewGroup)display.getParent()).removeView(display);

        if (BridaVelSystem.session != null) {
          ActiveCall call = BridaVelSystem.session.callManager.currentCall;
          if (call != null && call.type == 1) {
            // The call request for this call id is sent before the tone is built and queued.
            BridaVelSystem.sendRequest(new CallRequestMessage(call.callId, (byte) 0));
            double sampleRate = Codec.sampleRate;
            DtmfTone dtmfTone = new DtmfTone();
            dtmfTone.playPosition = 0;
            dtmfTone.sendPosition = 0;
            char[] digits = dtmf.toCharArray();
            Vector mixedBytes = new Vector();
            // Integer math gives samples per 200 ms. For 8000 Hz, 8000 / 1000 * 200 = 1600. For
            // 22050 Hz it gives 22 * 200 = 4400, because the fractional kHz is dropped before the
            // multiply.
            int numSamples = (int) sampleRate / 1000 * 200;
            for (int i = 0; i < digits.length; i++) {
              double freq1 = -1;
              double freq2 = -1;
              char digit = digits[i];
              // row and column frequency of the digit on the keypad
              for (int row = 0; row < 4; row++) {
                for (int col = 0; col < DtmfTone.keys[row].length; col++) {
                  if (DtmfTone.keys[row][col] == digit) {
                    // Row frequencies come from the first four entries of frequencies and column
                    // frequencies from index col+4.
                    freq1  = DtmfTone.frequencies[row];
                    freq2  = DtmfTone.frequencies[col+4];
                  }
                }
              }
              // Hz is converted to angular frequency, so sin(freq * time) oscillates at the key's
              // frequency with time in seconds.
              freq1 *= 2 * Math.PI;
              freq2 *= 2 * Math.PI;
              float[] dualTone = new float[numSamples];
              for (int j = 0; j < numSamples; j++) {
                double time  = j / sampleRate;
                // Each sine has amplitude 0.4, so the sum peaks at 0.8. That stays inside [-1, 1]
                // and scales to at most about 26213 as a short.
                dualTone[j]  = (float) (0.4 * Math.sin(freq1 * time) + 0.4 * Math.sin(freq2 * time));
              }
              short[] dtmfShorts = new short[numSamples];
              for (int j = 0; j < dtmfShorts.length; j++) {
                dtmfShorts[j] = (short)(dualTone[j] * Short.MAX_VALUE);
              }
              mixedBytes.add(dtmfShorts);
            }
            // silence before, between and after the tones
            int len = (mixedBytes.size() + 3) * numSamples;
            for (int j = 0; j < mixedBytes.size(); j++) len += ((short[])mixedBytes.get(j)).length;
            // The buffer holds one silent block before the tones, one after each tone and two at
            // the end, so n + 3 blocks plus the tones. For 2 digits at 1600 samples: 5 * 1600 + 2
            // * 1600 = 11200.
            short[] toSend  = new short[len];
            int last = mixedBytes.size()-1;
            int index = 0;
            short[] mb1 = new short[numSamples];
            // A newly allocated short array is all zeros, so copying it writes silence.
            System.arraycopy(mb1, 0, toSend, index, mb1.length);
            index +=  mb1.length;
            for (int i = 0; i <= last; i++) {
              short[] mb = (short[])mixedBytes.get(i);
              System.arraycopy(mb, 0, toSend, index, mb.length);
              index +=  mb.length;
              mb1 = new short[numSamples];
              System.arraycopy(mb1, 0, toSend, index, mb1.length);
              index +=  mb1.length;
            }
            mb1 = new short[numSamples];
            System.arraycopy(mb1, 0, toSend, index, mb1.length);
            index +=  mb1.length;
            // The last silent block fills the buffer exactly, so index is not advanced after it.
            mb1 = new short[numSamples];
            System.arraycopy(mb1, 0, toSend, index, mb1.length);
            dtmfTone.samples = toSend;
            // The finished tone is handed over through a static field, with playPosition and
            // sendPosition starting at 0.
            SoundManager.pendingTone = dtmfTone;
          }
        }
        return;
      }
      default: {
        View v = display;
        ((ViewGroup)v.getParent()).removeView(v);
        return;
      }
    }
  }
}

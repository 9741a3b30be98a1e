package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.events.EventPacket;

import com.bridavel.BridaVelSystem;

public final class SearchTextWatcher
  implements TextWatcher
{
  /**
   * Every edit publishes the full current text, not just the change, as a kind-2 payload on the
   * shared event bus, with BridaVelSystem.instance as sender.
   */
  public final void afterTextChanged(Editable paramEditable)
  {
    MultiTypeCallback localMultiTypeCallback = new MultiTypeCallback(2, false);
    localMultiTypeCallback.target = paramEditable.toString();
    EventPacket localEventPacket = new EventPacket();
    localEventPacket.payload = localMultiTypeCallback;
    BridaVelSystem localBridaVelSystem = BridaVelSystem.instance;
    BridaVelSystem.eventBus.dispatchEvent(localBridaVelSystem, localEventPacket);
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}

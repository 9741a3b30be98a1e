/*
 * Refreshes an SOS button as a posted task. Both kinds run the same steps: clear the flashing flag
 * once the global SOS state is off, then invalidate so the button redraws.
 */
package app.ui2;

import com.bridavel.BridaVelSystem;
import com.bridavel.views.SOSButton;

public final class SOSButtonTask implements java.lang.Runnable {

    public final SOSButton button;
    public final int kind;

    public SOSButtonTask(SOSButton button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        switch(kind){
            case 0: {
                // While sosActive stays true, flashing is left as it is.
                if (button.flashing && !BridaVelSystem.sosActive) {
                    button.flashing = false;
                }
                button.invalidate();
                return;
            }
            default: {
                if (button.flashing && !BridaVelSystem.sosActive) {
                    button.flashing = false;
                }
                button.invalidate();
                return;
            }
        }
    }
}
